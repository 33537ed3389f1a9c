package com.ixriza.sdk.report.base;

import com.ixriza.sdk.core.http.model.SdkHttpResult;

/** The answer of a report to the SDK's Kafka collection: the backend's usual envelope. */
public class KafkaReportHttpResultModel extends SdkHttpResult {
}
