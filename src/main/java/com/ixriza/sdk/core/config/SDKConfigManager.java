package com.ixriza.sdk.core.config;

import android.app.Application;

import com.google.gson.Gson;
import com.ixriza.sdk.component.logger.IxriZaLogger;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * Reads the SDK config file from the app's assets into SDKConfig and answers queries on it.
 */
public class SDKConfigManager {

    public static final String CONFIG_FILE = "onemt-sdk-config.json";

    /** The asset read by init. */
    static String configFile = CONFIG_FILE;

    private static SDKConfig sdkConfig;

    /**
     * Reads and keeps the config. A missing or malformed file is logged and gives null.
     */
    public static SDKConfig init(Application application) {
        try (Reader reader = new InputStreamReader(application.getAssets().open(configFile), StandardCharsets.UTF_8)) {
            sdkConfig = new Gson().fromJson(reader, SDKConfig.class);
        } catch (Exception e) {
            sdkConfig = null;
            IxriZaLogger.logError("common", e);
        }
        return sdkConfig;
    }

    public static SDKConfig getSDKConfig() {
        return sdkConfig;
    }

    public static String getOgsColor(String url) {
        return sdkConfig == null ? "" : sdkConfig.getOgsColor(url);
    }

    /** Whether the CN real-name auth module is declared in the config's dependencies. */
    public static boolean hasAuthCNIntegrated() {
        return sdkConfig != null && sdkConfig.hasIxrizaDependency("authcn");
    }
}
