package com.ixriza.sdk.longlink;

import com.ixriza.sdk.core.http.model.SdkHttpResult;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The long link's call to the SDK's backend (the config's "longlink" URL host, see
 * {@link SdkHttpServiceFactory}).
 */
public interface LongLinkApiService {

    /** The MQTT broker addresses: rspData is a JSON array of {ip, port, retryCount, status}. */
    @POST("fetchIpList")
    Observable<SdkHttpResult> fetchIpList(@Body RequestBody body);
}
