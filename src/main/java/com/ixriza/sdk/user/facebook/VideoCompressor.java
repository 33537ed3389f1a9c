package com.ixriza.sdk.user.facebook;

import android.app.Activity;
import android.net.Uri;

import com.ixriza.sdk.media.callback.OnVideoCompressCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Makes a picked video ready to upload: copies it into the app's cache as a file, off the main
 * thread, and tells the path (on the main thread). No transcoder is among the SDK's libraries, so
 * the video keeps its encoding. Errors: -2 when it can't be read or written.
 */
public class VideoCompressor {

    private static final VideoCompressor instance = new VideoCompressor();

    public static VideoCompressor getInstance() {
        return instance;
    }

    public void compress(Activity activity, Uri uri, OnVideoCompressCallback callback) {
        new Thread(() -> {
            File target = new File(activity.getCacheDir(), "video_" + System.currentTimeMillis() + ".mp4");
            boolean done = false;
            try (InputStream in = activity.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(target)) {
                if (in != null) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                    done = true;
                }
            } catch (Exception ignore) {
            }
            boolean copied = done;
            activity.runOnUiThread(() -> {
                if (callback == null) {
                    return;
                }
                if (copied) {
                    callback.onVideoCompressSuccess(target.getPath());
                } else {
                    callback.onError(-2);
                }
            });
        }).start();
    }
}
