package com.ixriza.sdk.core.serverconfig;

/** Settings the SDK's server sends at start. */
public class ServerConfig {

    /** Replaces the user center's base URL when set. */
    private String ucGaUrl;

    public String getUcGaUrl() {
        return ucGaUrl;
    }
}
