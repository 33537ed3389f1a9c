package com.ixriza.sdk.report.base;

import com.ixriza.sdk.core.http.model.SdkHttpResult;

/** The answer to a report sent to the SDK's Kafka collection: the backend's envelope. */
public class KafkaReportHttpResultModel extends SdkHttpResult {
}
