package com.ixriza.sdk.social.http;

import com.ixriza.sdk.core.http.model.SdkHttpResult;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

/** Calls of the web pages' backends (support, notices): a JSON body posted to the call's URL. */
public interface SocialApiService {

    @POST
    Observable<SdkHttpResult> post(@Url String url, @Body RequestBody body);
}
