package com.ixriza.sdk.component.networkanalytics;

/**
 * Keeps the game's app id, which each network trace report carries (NetTraceEncoder). Set by
 * NetworkAnalyticsModuleService from the SDK config's appInfo; the upload itself is not signed,
 * so the app key is not kept.
 */
public class NetTraceInit {

    private static volatile String appId = "";

    public static void init(String appId, String appKey) {
        NetTraceInit.appId = appId == null ? "" : appId;
    }

    public static String getAppId() {
        return appId;
    }
}
