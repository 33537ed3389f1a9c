/*
 * Retrofit declarations: the paths resolve against the Retrofit instance's base URL, and each call
 * returns an RxJava Observable emitting the HttpResultModel envelope.
 */
package com.ixriza.ctk.http.report;

import com.ixriza.ctk.http.HttpResultModel;

import java.util.Map;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/** The CTK backend's calls, on CTKEnvironment's report host. */
public interface ReportApiService {

    /**
     * The event batch goes as the raw request body.
     */
    @POST("reportEvent")
    Observable<HttpResultModel> reportEvent(@Body RequestBody body);

    /**
     * Each map entry becomes one URL query parameter.
     */
    @GET("advertisingStrategyCheck")
    Observable<HttpResultModel> runAdvertingStrategyCheck(@QueryMap Map<String, Object> params);
}
