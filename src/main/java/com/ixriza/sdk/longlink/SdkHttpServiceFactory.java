package com.ixriza.sdk.longlink;

import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;

/**
 * The long link's backend services, on the SDK's HTTP client (its interceptors and converters)
 * and the config's "longlink" URL host.
 */
public final class SdkHttpServiceFactory {

    static final String URL_HOST_NAME = "longlink";

    private SdkHttpServiceFactory() {
    }

    public static <T> T createService(Class<T> service) {
        return IxriZaHttp.getApiService(SdkHttpUrlManager.getBaseUrl(URL_HOST_NAME), service);
    }
}
