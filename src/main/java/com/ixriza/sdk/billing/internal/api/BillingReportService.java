/*
 * Retrofit call that posts a body built by the caller to the reportToKafka path and emits the
 * collector's answer.
 */
package com.ixriza.sdk.billing.internal.api;

import com.ixriza.sdk.report.base.KafkaReportHttpResultModel;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** Billing's reports to the SDK's Kafka collection. */
public interface BillingReportService {

    @POST("reportToKafka")
    Observable<KafkaReportHttpResultModel> reportToKafka(@Body RequestBody body);
}
