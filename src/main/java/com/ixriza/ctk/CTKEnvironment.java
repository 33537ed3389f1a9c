package com.ixriza.ctk;

import android.text.TextUtils;

import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.core.config.SDKConfigManager;

/**
 * The CTK backend environment. The report host is CTKLibrary's apiHostname when set, else the
 * config's "report" URL host for this environment (debugUrl, betaUrl or url; an empty debug or
 * beta URL falls back to url).
 */
public final class CTKEnvironment {

    public static final int RELEASE = 0;
    public static final int BETA = 1;
    public static final int DEBUG = 2;

    private static volatile int environment = RELEASE;

    private CTKEnvironment() {
    }

    public static void setReleaseEnvironment() {
        environment = RELEASE;
    }

    public static void setBetaEnvironment() {
        environment = BETA;
    }

    public static void setDebugEnvironment() {
        environment = DEBUG;
    }

    public static int getEnvironment() {
        return environment;
    }

    /** The report host's base URL, or "" when neither apiHostname nor a "report" host is set. */
    public static String getBaseUrl() {
        if (!TextUtils.isEmpty(CTKLibrary.getApiHostname())) {
            return CTKLibrary.getApiHostname();
        }
        SDKConfig config = SDKConfigManager.getSDKConfig();
        if (config == null || config.urlHosts == null) {
            return "";
        }
        for (SDKConfig.UrlHostConfig host : config.urlHosts) {
            if (host != null && "report".equals(host.name)) {
                String url = environment == DEBUG ? host.debugUrl : environment == BETA ? host.betaUrl : null;
                url = TextUtils.isEmpty(url) ? host.url : url;
                return url == null ? "" : url;
            }
        }
        return "";
    }
}
