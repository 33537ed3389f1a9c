package com.ixriza.sdk.report.base.http;

import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;

/** Reads the answer to a Kafka report as any backend envelope (see SdkHttpResultObserver). */
public abstract class KafkaReportHttpResultObserver extends SdkHttpResultObserver {

    public KafkaReportHttpResultObserver(boolean showToast) {
        super(showToast);
    }
}
