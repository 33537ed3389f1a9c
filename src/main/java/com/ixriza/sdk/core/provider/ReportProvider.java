/*
 * Wraps the topic, event name and parameters in one JSON object and POSTs it to the report host's
 * reportBusinessDataToKafka endpoint through IxriZaHttp. IxriZaHttp builds the Retrofit service
 * and runs the call, and the observer only closes the answer or logs the error.
 */
package com.ixriza.sdk.core.provider;

import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;
import com.ixriza.sdk.core.util.GsonUtil;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Business data for the SDK's Kafka collection, sent to the SDK's backend (host "report" of the
 * config's urlHosts). Fire and forget: a failure is only logged.
 */
public class ReportProvider {

    /**
     * Retrofit service for the single report endpoint; its path resolves against the base URL
     * handed to getApiService.
     */
    interface KafkaReportService {
        @POST("reportBusinessDataToKafka")
        Observable<ResponseBody> reportBusinessDataToKafka(@Body RequestBody body);
    }

    public static void reportBusinessDataToKafka(String topic, String eventName, Map<String, ?> params) {
        Map<String, Object> data = new HashMap<>(3);
        data.put("topic", topic);
        data.put("eventName", eventName);
        data.put("params", params);
        // Serialised here, so changes made to params after this call do not alter the sent body.
        RequestBody body = RequestBody.create(GsonUtil.toJsonStr(data), MediaType.parse("application/json; charset=utf-8"));
        // The base URL is the "report" host for the current environment, or "" when the config
        // lacks that host.
        IxriZaHttp.execute(() -> IxriZaHttp.getApiService(SdkHttpUrlManager.getBaseUrl("report"), KafkaReportService.class)
                .reportBusinessDataToKafka(body), new DisposableObserver<ResponseBody>() {
            @Override
            public void onNext(ResponseBody responseBody) {
                // Closing the body releases its connection; the answer's content is never read.
                responseBody.close();
            }

            @Override
            public void onError(Throwable e) {
                IxriZaLogger.logError("common", e);
            }

            @Override
            public void onComplete() {
            }
        });
    }
}
