/*
 * Both share paths build an ACTION_SEND intent and hand it to start, which wraps it in a chooser
 * and reports to the callback. Failures found before that point, an empty text or no usable image,
 * end at onShareFailed with ERROR_NO_CONTENT. sharePhoto prefers the file at bitmapUrl and writes
 * the bitmap to a cache PNG only when that path is not a file. It then exposes the file through a
 * FileProvider URI with read permission granted to the receiver.
 */
package com.ixriza.sdk.entry;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.ixriza.sdk.callback.share.ShareCallback;
import com.ixriza.sdk.component.logger.IxriZaLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;

/**
 * Shares text, a link or a photo through Android's share sheet. The sheet tells no outcome once
 * it is shown, so the callback then gets onShareUnknownResult; onShareFailed when nothing can be
 * shared. The platform the game names has no share SDK packaged here: the player picks the target
 * in the sheet.
 */
public final class IxriZaShare {

    public static final int ERROR_NO_CONTENT = 1;
    public static final int ERROR_NO_TARGET = 2;
    /**
     * Appended to the package name to form the FileProvider authority, and getUriForFile needs a
     * provider declared under that authority.
     */
    public static final String FILE_PROVIDER_SUFFIX = ".ixriza.fileprovider";

    private IxriZaShare() {
    }

    public static void share(int platform, Activity activity, String deepLinkUrl, String title, String content,
                             String imageUrl, String eventId, ShareCallback callback) {
        // For example, content "Hi" and link "u" give "Hi", a newline, then "u". Empty content
        // gives just the link, and an empty link gives just the content.
        String text = TextUtils.isEmpty(content) ? deepLinkUrl
                : TextUtils.isEmpty(deepLinkUrl) ? content : content + "\n" + deepLinkUrl;
        if (TextUtils.isEmpty(text)) {
            callback.onShareFailed(ERROR_NO_CONTENT, "nothing to share");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, text)
                .putExtra(Intent.EXTRA_SUBJECT, title);
        start(activity, intent, title, eventId, callback);
    }

    /** Shares the image at bitmapUrl (a local path), or the bitmap when no path is given. */
    public static void sharePhoto(int platform, Activity activity, String bitmapUrl, Bitmap bitmap, String content,
                                  String eventId, ShareCallback callback) {
        File file = TextUtils.isEmpty(bitmapUrl) ? null : new File(bitmapUrl);
        try {
            if ((file == null || !file.isFile()) && bitmap != null) {
                // The timestamp in the cache file's name keeps a new share from reusing an earlier
                // share's file name.
                file = new File(activity.getCacheDir(), "share_" + System.currentTimeMillis() + ".png");
                try (OutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            }
        } catch (IOException e) {
            IxriZaLogger.logError("share", e);
            file = null;
        }
        // Checked again after the write, because an IOException, or a bad path with no bitmap to
        // fall back on, leaves nothing to send.
        if (file == null || !file.isFile()) {
            callback.onShareFailed(ERROR_NO_CONTENT, "no image to share");
            return;
        }
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + FILE_PROVIDER_SUFFIX, file);
        Intent intent = new Intent(Intent.ACTION_SEND).setType("image/*")
                .putExtra(Intent.EXTRA_STREAM, uri)
                .putExtra(Intent.EXTRA_TEXT, content)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(activity, intent, null, eventId, callback);
    }

    private static void start(Activity activity, Intent intent, String title, String eventId, ShareCallback callback) {
        try {
            activity.startActivity(Intent.createChooser(intent, title));
            // The log and the callback run only after startActivity returns, so a missing target
            // skips both.
            IxriZaLogger.logInfo("share", "share_start", Collections.singletonMap("eventId", eventId));
            callback.onShareUnknownResult();
        } catch (ActivityNotFoundException e) {
            callback.onShareFailed(ERROR_NO_TARGET, e.getMessage());
        }
    }
}
