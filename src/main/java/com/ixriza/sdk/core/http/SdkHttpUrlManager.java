package com.ixriza.sdk.core.http;

import android.text.TextUtils;

import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.config.SDKConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base URLs by host name, from the config's urlHosts. The environment picks debugUrl, betaUrl or
 * url; an empty debug or beta URL falls back to url. Unknown names give "".
 */
public class SdkHttpUrlManager {

    private static final Map<String, SDKConfig.UrlHostConfig> hosts = new HashMap<>();

    public static synchronized void init(List<SDKConfig.UrlHostConfig> urlHosts) {
        hosts.clear();
        if (urlHosts == null) {
            return;
        }
        for (SDKConfig.UrlHostConfig host : urlHosts) {
            if (host != null && host.name != null) {
                hosts.put(host.name, host);
            }
        }
    }

    public static synchronized String getBaseUrl(String name) {
        SDKConfig.UrlHostConfig host = hosts.get(name);
        if (host == null) {
            return "";
        }
        String url = null;
        OneMTSDKHttpEnvironment environment = IxriZaCore.getHttpEnvironment();
        if (environment == OneMTSDKHttpEnvironment.DEBUG) {
            url = host.debugUrl;
        } else if (environment == OneMTSDKHttpEnvironment.BETA) {
            url = host.betaUrl;
        }
        if (TextUtils.isEmpty(url)) {
            url = host.url;
        }
        return url == null ? "" : url;
    }

    /** The host's alternate base URL for a retry, or "". */
    public static synchronized String getRetryBaseUrl(String name) {
        SDKConfig.UrlHostConfig host = hosts.get(name);
        return host == null || host.retryUrl == null ? "" : host.retryUrl;
    }
}
