package com.ixriza.sdk.core.serverconfig;

/** Settings the SDK's server sends at start. */
public class ServerConfig {

    /** Replaces the user center's base URL when set. */
    private String ucGaUrl;

    /** Mask of the emulator checks a login with the emulator check runs; 0 runs none. */
    private int fpRule;

    public String getUcGaUrl() {
        return ucGaUrl;
    }

    public int getFpRule() {
        return fpRule;
    }
}
