/*
 * Lets an activity request video permission, open a picker for any video type, and pass the chosen
 * URI to VideoCompressor, reporting through an optional OnVideoCompressCallback. requestVideo
 * starts the flow, and the picker's result Intent is then taken by handlePickResult. One lazily
 * created instance is shared through getInstance.
 */
package com.ixriza.sdk.user.facebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ixriza.sdk.media.PermissionChecker;
import com.ixriza.sdk.media.callback.OnVideoCompressCallback;

public class VideoPicker {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    public volatile static VideoPicker instance;

    public static VideoPicker getInstance() {
        if (instance == null) {
            synchronized (VideoPicker.class) {
                // This second check stops two threads that both passed the first one from each
                // creating an instance.
                if (instance == null) {
                    instance = new VideoPicker();
                }
            }
        }
        return instance;
    }

    /**
     * 处理选择视频的返回结果并压缩视频
     */
    public void handlePickResult(final Activity activity, Intent data, final OnVideoCompressCallback videoCallback) {
        Uri uri = data.getData();
        // With no URI, code -1 is reported and compression is skipped.
        if (uri == null) {
            if (videoCallback != null) {
                videoCallback.onError(-1);
            }
            return;
        }
        // onVideoCompressBefore fires, when a callback is set, before compression is handed the URI.
        if (videoCallback != null) {
            videoCallback.onVideoCompressBefore();
        }
        // videoCallback may be null here and is passed on unchanged.
        VideoCompressor.getInstance().compress(activity, uri, videoCallback);
    }

    public void requestVideo(final Activity activity, final OnVideoCompressCallback videoCallback) {
        PermissionChecker.requestVideoPermission(activity, new PermissionChecker.PermissionCallback() {

            @Override
            public void onGranted() {
                Intent intent;
                intent = new Intent(Intent.ACTION_GET_CONTENT);
                // CATEGORY_OPENABLE limits the picker to content that can be opened as a stream.
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("video/*");
                // 51: 选择视频的请求码
                activity.startActivityForResult(intent, 51);
            }

            @Override
            public void onDenied(String permission) {
                if (videoCallback != null) {
                    // Permission denial reports code 1000, which is distinct from the -1 used for
                    // a missing URI.
                    videoCallback.onError(1000);
                }
            }
        });
    }
}
