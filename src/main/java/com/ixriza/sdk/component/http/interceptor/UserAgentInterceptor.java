/*
 * An OkHttp interceptor that rebuilds each request with the User-Agent from UserAgentUtil,
 * replacing any value the request already carried, then proceeds down the chain.
 */
package com.ixriza.sdk.component.http.interceptor;

import com.ixriza.sdk.component.util.UserAgentUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/** Sets the SDK's user agent on every request. */
public class UserAgentInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request().newBuilder()
                .header("User-Agent", UserAgentUtil.getUserAgent())
                .build());
    }
}
