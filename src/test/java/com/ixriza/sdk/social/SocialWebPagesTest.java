/*
 * From a started game, opens the FAQ page through showFAQ, which builds the page from the intent
 * the game fires and idles the main looper. The tests check the URL the page loads from its
 * bundled template, how it answers social-web-image requests, and how the FAQ unread count reaches
 * both the listener and a direct query. Each test gets a fresh game from start().
 */
package com.ixriza.sdk.social;

import static com.ixriza.sdk.MainLooperAwait.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.webkit.WebResourceResponse;

import com.ixriza.example.GameActivity;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.entry.OneMTFAQ;
import com.ixriza.sdk.social.web.SocialWebViewActivity;
import com.ixriza.sdk.stub.WebBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

/** The FAQ page and its unread count from the example game's start, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SocialWebPagesTest {

    private GameActivity game;

    @Before
    public void start() {
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    private SocialWebViewActivity showFAQ() {
        OneMTFAQ.showFAQ(game);
        Intent intent = shadowOf(game).getNextStartedActivity();
        // Fails early if showFAQ starts some other activity.
        assertEquals(SocialWebViewActivity.class.getName(), intent.getComponent().getClassName());
        SocialWebViewActivity page = Robolectric.buildActivity(SocialWebViewActivity.class, intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return page;
    }

    @Test
    public void showFAQLoadsTheBundledTemplateWithLanguageAndSafeArea() {
        SocialWebViewActivity page = showFAQ();
        // mUrl is the remote FAQ page, with appId 10001 as its first parameter.
        assertTrue(page.mUrl, page.mUrl.startsWith("http://127.0.0.1:18765/web/faq/?appId=10001"));
        String loaded = shadowOf((android.webkit.WebView) page.findViewById(com.ixriza.sdk.social.R.id.web_view)).getLastLoadedUrl();
        // The bundled asset template is what gets loaded, with the game's language, a top safe
        // area of 0 and a titleHeight in its query.
        assertTrue(loaded, loaded.startsWith("file:///android_asset/preload/faq/template/index.html?lang="
                + IxriZaCore.getGameLanguageStr() + "&safeAreaTop=0&titleHeight="));
        assertTrue(loaded, loaded.contains("&page=faq"));
        assertTrue(loaded, loaded.contains("&getSafeAreaTop=0"));
        // The bundled template is reported as version 1.
        assertTrue(loaded, loaded.endsWith("&templateVersion=1"));
    }

    @Test
    public void aSocialWebImageRequestIsAnsweredWithTheImage() throws Exception {
        File image = new File(game.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A real 40x30 PNG is written, so the response's bytes can be decoded into a bitmap.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SocialWebViewActivity page = showFAQ();
        // The part after the scheme is used as a file path.
        WebResourceResponse response = page.doShouldInterceptRequest(null, "social-web-image://" + image.getPath());
        // The MIME type is image/jpg even though the file is a PNG.
        assertEquals("image/jpg", response.getMimeType());
        byte[] bytes = response.getData().readAllBytes();
        assertNotNull(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        // A path with no file behind it gets null instead of a response.
        assertEquals(null, page.doShouldInterceptRequest(null, "social-web-image://" + image.getPath() + ".missing"));
    }

    @Test
    public void theFAQUnreadCountReachesItsListener() {
        IxriZaCore.setGamePlayer("p-14", "player", "s1", "0", "");
        WebBackend.get().setUnreadCount("faq", "p-14", 3);
        AtomicInteger count = new AtomicInteger(-1);
        OneMTFAQ.setUnreadMessageListener(count::set);
        // Setting the listener makes it receive the player's current count, 3.
        await(() -> count.get() == 3);
        WebBackend.get().setUnreadCount("faq", "p-14", 0);
        AtomicInteger asked = new AtomicInteger(-1);
        OneMTFAQ.getFaqUnreadMessage(asked::set);
        // After the count drops to 0, the direct query returns 0 and the listener is also told 0.
        await(() -> asked.get() == 0 && count.get() == 0);
    }
}
