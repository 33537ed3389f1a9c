package com.ixriza.sdk.core.util;

import android.content.Context;
import android.text.TextUtils;

import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.component.util.ZipUtils;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;

import java.io.File;
import java.io.IOException;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.BufferedSource;
import okio.Okio;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Sends the SDK's log files (LogUtil's upload files), gzipped, to the SDK's backend (host "report"
 * of the config's urlHosts); asked for by an "upload_log" push.
 */
public class LogUploaderUtil {

    public interface UploadCallback {
        void onResult(boolean success);
    }

    interface LogUploadService {
        @POST("uploadLog")
        Observable<ResponseBody> uploadLog(@Query("appId") String appId, @Body RequestBody logs);
    }

    public static void upload(Context context, UploadCallback callback) {
        String baseUrl = SdkHttpUrlManager.getBaseUrl("report");
        if (TextUtils.isEmpty(baseUrl)) {
            LogUtil.e("no log upload: no report URL host");
            answer(callback, false);
            return;
        }
        LogUtil.close();
        StringBuilder logs = new StringBuilder();
        for (File file : LogUtil.getUploadLogFiles()) {
            if (file.isFile()) {
                try (BufferedSource source = Okio.buffer(Okio.source(file))) {
                    logs.append(source.readUtf8());
                } catch (IOException e) {
                    IxriZaLogger.logError("common", e);
                }
            }
        }
        RequestBody body = RequestBody.create(ZipUtils.gzipCompress(logs.toString()), MediaType.parse("application/gzip"));
        IxriZaHttp.execute(() -> IxriZaHttp.getApiService(baseUrl, LogUploadService.class)
                .uploadLog(IxriZaCore.getGameAppId(), body), new DisposableObserver<ResponseBody>() {
            @Override
            public void onNext(ResponseBody responseBody) {
                responseBody.close();
                answer(callback, true);
            }

            @Override
            public void onError(Throwable e) {
                IxriZaLogger.logError("common", e);
                answer(callback, false);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    private static void answer(UploadCallback callback, boolean success) {
        if (callback != null) {
            callback.onResult(success);
        }
    }
}
