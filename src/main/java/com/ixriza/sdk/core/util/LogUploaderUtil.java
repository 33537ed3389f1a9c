package com.ixriza.sdk.core.util;

import android.content.Context;

import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.http.api.FileUploaderCallback;
import com.ixriza.sdk.entry.OneMTSDK;

/**
 * Sends the SDK's log files to the backend's file storage, as OneMTSDK.uploadLogs does; asked for
 * by an "upload_log" push. Without a callback the outcome is logged.
 */
public class LogUploaderUtil {

    public static void upload(Context context, FileUploaderCallback callback) {
        OneMTSDK.uploadLogs(callback != null ? callback : new FileUploaderCallback() {
            @Override
            public void onSuccess(String fileName, String fileUrl) {
                LogUtil.i("logs uploaded: " + fileUrl);
            }

            @Override
            public void onFailure(String errorMsg) {
                LogUtil.e("no log upload: " + errorMsg);
            }
        });
    }
}
