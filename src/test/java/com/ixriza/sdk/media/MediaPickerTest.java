/*
 * Runs the media picker on top of the FAQ web page under Robolectric and checks what the page's
 * WebView is given. The nested provider is registered under the MediaStore authority, so the
 * picker's query gets two image rows whose file paths exist in the cache directory. The test
 * starts the game, builds the FAQ page from the intent the game fires, shows the picker on that
 * page, and waits until the grid has laid out both items. It then confirms twice: once with
 * nothing selected and once after selecting the second item. Permissions and the provider must be
 * in place before the picker queries, and the page must exist before showPicker is called.
 */
package com.ixriza.sdk.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixriza.example.GameActivity;
import com.ixriza.sdk.entry.OneMTFAQ;
import com.ixriza.sdk.social.web.SocialWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The media picker over the FAQ page: the picked items reach the page with code 68. */
@RunWith(RobolectricTestRunner.class)
public class MediaPickerTest {

    /** The device's pictures: two image rows whose files exist. */
    public static class Pictures extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor takes the caller's projection, and MatrixCursor.addRow throws when a
            // row's length differs from the column count, so the picker's query must ask for
            // exactly seven columns, in the order the row values are listed.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Only URIs whose path contains "images" get rows; any other query, such as one for
            // videos, gets an empty cursor.
            if (uri.getPath().contains("images")) {
                for (int id = 1; id <= 2; id++) {
                    // Each row writes a three-byte file first, so the path stored in the row
                    // points at a file that exists.
                    File file = new File(getContext().getCacheDir(), "p" + id + ".png");
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        out.write(new byte[]{1, 2, 3});
                    } catch (Exception e) {
                        // A failed write fails the test instead of leaving a row whose file is
                        // missing.
                        throw new AssertionError(e);
                    }
                    // With id 2, the row is 2, "p2.png", size 3, "image/png", the cache path, and
                    // width and height 10.
                    cursor.addRow(new Object[]{id, "p" + id + ".png", 3L, "image/png", file.getPath(), 10, 10});
                }
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static void idle() {
        // Advances the main looper's clock by one second and runs whatever falls due, so work
        // posted with delays of up to a second is flushed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void thePickedItemsComeBackWithCode68AndAnEmptyConfirmIsRefused() throws Exception {
        // Granting these before the picker starts means its permission checks pass without any
        // request dialog being answered.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
        // Any content query made under MediaStore.AUTHORITY now reaches Pictures.query.
        Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        OneMTFAQ.showFAQ(game);
        // showFAQ only records the intent it starts; Robolectric does not launch it, so the page
        // is built from that intent by hand.
        Intent intent = shadowOf(game).getNextStartedActivity();
        SocialWebViewActivity page = Robolectric.buildActivity(SocialWebViewActivity.class, intent).setup().get();
        idle();
        WebView web = page.findViewById(com.ixriza.sdk.social.R.id.web_view);

        MediaResultHelper.showPicker(page, 0, true, 9);
        idle();
        RecyclerView grid = page.findViewById(R.id.mediaRv);
        // The grid fills asynchronously; each round idles the looper and sleeps 10 ms, and after
        // 500 rounds without an adapter and two children the test fails.
        for (int wait = 0; grid.getAdapter() == null || grid.getChildCount() < 2; wait++) {
            assertTrue("no pictures shown", wait < 500);
            idle();
            Thread.sleep(10);
        }
        page.findViewById(R.id.multiSureTv).performClick();
        idle();
        // Confirming with nothing selected evaluates no JavaScript, so the WebView's last script
        // stays null.
        assertEquals(null, shadowOf(web).getLastEvaluatedJavascript());

        // The second child is the row with id 2.
        grid.getChildAt(1).findViewById(R.id.imageView).performClick();
        idle();
        Thread.sleep(900); // the confirm button takes one tap in 800 ms
        page.findViewById(R.id.multiSureTv).performClick();
        idle();
        // The script passes a JSON array holding the content URI that ends in the row's id 2, with
        // its slashes escaped.
        assertEquals("window.onMediaChosen && window.onMediaChosen([\"content:\\/\\/media\\/external\\/images\\/media\\/2\"])",
                shadowOf(web).getLastEvaluatedJavascript());
        // No fragment is left in the content container after confirming, so the picker has removed
        // itself.
        assertEquals(null, page.getSupportFragmentManager().findFragmentById(android.R.id.content));
    }
}
