/*
 * Retrofit calls to the billing server. Each posts a body built by the caller to a path relative
 * to the base URL and emits the server's answer as an SdkHttpResult.
 */
package com.ixriza.sdk.billing.internal.api;

import com.ixriza.sdk.core.http.model.SdkHttpResult;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** The SDK's billing server: the server check of purchases and the player's subscriptions. */
public interface BillingApiService {

    @POST("validatePurchase")
    Observable<SdkHttpResult> requestValidate(@Body RequestBody body);

    @POST("validateRewardPurchase")
    Observable<SdkHttpResult> requestValidateForReward(@Body RequestBody body);

    @POST("validateSubscription")
    Observable<SdkHttpResult> requestValidateForSubs(@Body RequestBody body);

    @POST("querySubscriptions")
    Observable<SdkHttpResult> querySubs(@Body RequestBody body);
}
