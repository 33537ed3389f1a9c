/*
 * Publishes version 7 of the FAQ template, starts the game, and waits for init to leave a
 * Template/index.html under the cache's preload folder. The FAQ page must then load that file with
 * lang, page and templateVersion in its query. Running the module's init again must ask for the
 * preload config a second time but download the bundle only once.
 */
package com.ixriza.sdk.social;

import static com.ixriza.sdk.MainLooperAwait.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.ixriza.example.GameActivity;
import com.ixriza.sdk.core.config.SDKConfigManager;
import com.ixriza.sdk.entry.OneMTFAQ;
import com.ixriza.sdk.social.web.SocialWebViewActivity;
import com.ixriza.sdk.stub.WebBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Web page templates from the support backend, preloaded at the SDK's init. */
@RunWith(RobolectricTestRunner.class)
public class PreloadTemplateTest {

    @Test
    public void aTemplateBundleIsDownloadedUnzippedAndLoadedThenReusedFromTheCache() throws Exception {
        WebBackend backend = WebBackend.get();
        backend.publishTemplate("http://127.0.0.1:18765/web/faq/", "7", "<html>faq 7</html>");
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        File preload = new File(game.getCacheDir(), "preload");
        // Download and unzip run in the background, so the test polls until the index file
        // appears.
        await(() -> index(preload) != null);
        assertEquals("<html>faq 7</html>", new String(java.nio.file.Files.readAllBytes(index(preload).toPath())));

        OneMTFAQ.showFAQ(game);
        Intent intent = shadowOf(game).getNextStartedActivity();
        SocialWebViewActivity page = Robolectric.buildActivity(SocialWebViewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        String loaded = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith("file://" + index(preload).getPath() + "?lang="));
        assertTrue(loaded, loaded.contains("&page=faq") && loaded.endsWith("&templateVersion=7"));

        // the SDK starts again: the same version is in the cache, nothing is downloaded
        new SocialModuleService().initModule(game, SDKConfigManager.getSDKConfig());
        // Two preloadConfig requests show the second init has checked again.
        await(() -> backend.requests().stream().filter("support/preloadConfig"::equals).count() == 2);
        Thread.sleep(300);
        // The pause gives a late second download time to show up before the bundle requests are
        // counted.
        assertEquals(1, backend.requests().stream().filter(r -> r.startsWith("bundle/")).count());
    }

    private static File index(File preload) {
        // listFiles returns null when the preload folder does not exist, and the method then
        // returns null.
        File[] folders = preload.listFiles();
        if (folders != null) {
            for (File folder : folders) {
                // The first subfolder holding Template/index.html wins, so the result depends on
                // listing order if several do.
                File index = new File(folder, "Template/index.html");
                if (index.isFile()) {
                    return index;
                }
            }
        }
        return null;
    }
}
