/*
 * Builds the Retrofit services the billing client uses. createApiService takes its base URL from
 * SdkHttpUrlManager first, then from the SDK config's URL hosts, and finally from
 * BillingApiClient's built-in URLs; the current HTTP environment chooses the beta, debug or normal
 * variant in the last two steps. createReportService builds its service through IxriZaHttp from
 * the URL manager alone.
 */
package com.ixriza.sdk.billing.internal.api;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.core.config.SDKConfigManager;
import com.ixriza.sdk.core.http.OneMTSDKHttpEnvironment;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;
import com.ixriza.sdk.user.facebook.StringDecoder;

import java.util.List;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class BillingApiFactory {

    public static final String urlConfigName = StringDecoder.decode("");

    public static BillingApiService createApiService(OkHttpClient okHttpClient) {
        // Fallback chain, for example: the manager gives "", the config has no matching host, and
        // the environment is DEBUG, so baseUrl ends as BillingApiClient.debugUrl.
        String baseUrl = SdkHttpUrlManager.getBaseUrl(urlConfigName);
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = getConfigUrl();
        }
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = BillingApiClient.defaultUrl;
            if (IxriZaCore.getHttpEnvironment() == OneMTSDKHttpEnvironment.BETA) {
                baseUrl = BillingApiClient.betaUrl;
            } else if (IxriZaCore.getHttpEnvironment() == OneMTSDKHttpEnvironment.DEBUG) {
                baseUrl = BillingApiClient.debugUrl;
            }
        }
        // Checked only after the URL is resolved, so a missing Application fails here even when a
        // URL was found.
        if (IxriZaCore.getApplication() == null) {
            throw new IllegalArgumentException(StringDecoder.decode(""));
        }

        Retrofit.Builder builder = new Retrofit.Builder();
        Gson gson = new GsonBuilder().setDateFormat(StringDecoder.decode("")).create();
        RxJava2CallAdapterFactory rx3Factory = RxJava2CallAdapterFactory.create();
        builder.addCallAdapterFactory(rx3Factory);
        builder.addConverterFactory(GsonConverterFactory.create(gson));
        // Retrofit rejects a base URL that does not parse or whose path does not end in "/".
        builder.client(okHttpClient).baseUrl(baseUrl);
        return builder
                .build()
                .create(BillingApiService.class);
    }

    /**
     * Uses no config or built-in fallback and does not use the OkHttp client built in
     * BillingApiClient.
     */
    public static BillingReportService createReportService() {
        return IxriZaHttp.getApiService(SdkHttpUrlManager.getBaseUrl(StringDecoder.decode("")), BillingReportService.class);
    }



    /**
     * Returns "" when the config has no hosts or no matching name. The loop does not break, so the
     * last host with a matching name wins. Any exception, such as a missing config, is caught, and
     * whatever URL was set so far is returned. The result can be null if the chosen field is null.
     */
    public @Nullable
    static String getConfigUrl() {
        String baseUrl = "";
        try {
            List<SDKConfig.UrlHostConfig> urlHosts = SDKConfigManager.getSDKConfig().urlHosts;
            if (urlHosts != null) {
                for (SDKConfig.UrlHostConfig urlHostConfig : urlHosts) {
                    if (TextUtils.equals(urlHostConfig.name, urlConfigName)) {
                        if (IxriZaCore.getHttpEnvironment() == OneMTSDKHttpEnvironment.BETA) {
                            baseUrl = urlHostConfig.betaUrl;
                        } else if (IxriZaCore.getHttpEnvironment() == OneMTSDKHttpEnvironment.DEBUG) {
                            baseUrl = urlHostConfig.debugUrl;
                        } else {
                            baseUrl =  urlHostConfig.url;
                        }
                    }
                }
            }
            return baseUrl;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return baseUrl;
    }
}
