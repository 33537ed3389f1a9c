package com.ixriza.sdk.report.base.http;

import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;
import com.ixriza.sdk.report.base.KafkaReportHttpResultModel;

import io.reactivex.observers.DisposableObserver;

/**
 * Reads a Kafka report's answer as SdkHttpResultObserver reads the envelope: onSuccess gets the
 * decoded rspData; a failure is logged (and toasted if asked).
 */
public abstract class KafkaReportHttpResultObserver extends DisposableObserver<KafkaReportHttpResultModel> {

    private final SdkHttpResultObserver reader;

    public KafkaReportHttpResultObserver(boolean showToast) {
        reader = new SdkHttpResultObserver(showToast) {
            @Override
            public void onSuccess(String data) throws Exception {
                KafkaReportHttpResultObserver.this.onSuccess(data);
            }
        };
    }

    public abstract void onSuccess(String data) throws Exception;

    @Override
    public void onNext(KafkaReportHttpResultModel result) {
        reader.onNext(result);
    }

    @Override
    public void onError(Throwable e) {
        reader.onError(e);
    }

    @Override
    public void onComplete() {
    }
}
