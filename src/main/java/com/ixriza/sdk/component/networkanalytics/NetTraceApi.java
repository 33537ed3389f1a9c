/*
 * Retrofit interface for uploading the network trace. getService builds it against the base URL
 * that SdkHttpUrlManager holds for the "netTrace" host tag.
 */
package com.ixriza.sdk.component.networkanalytics;

import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;
import com.ixriza.sdk.core.http.SdkUrlInterceptor;
import com.ixriza.sdk.core.http.model.SdkHttpResult;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** The network trace's upload, on the config's "netTrace" URL host. */
public interface NetTraceApi {

    /**
     * Used both in the annotation read by SdkUrlInterceptor and for the base URL lookup, so the
     * two always name the same host tag.
     */
    String URL_HOST_NAME = "netTrace";

    /** body: a NetTraceReport (NetTraceEncoder), application/x-protobuf. */
    @SdkUrlInterceptor.UrlHostTagName(hostTagName = URL_HOST_NAME)
    @POST("networkReport")
    Observable<SdkHttpResult> networkReport(@Body RequestBody body);

    static NetTraceApi getService() {
        return IxriZaHttp.getApiService(SdkHttpUrlManager.getBaseUrl(URL_HOST_NAME), NetTraceApi.class);
    }
}
