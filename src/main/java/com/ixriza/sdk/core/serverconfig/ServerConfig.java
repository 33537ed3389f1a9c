package com.ixriza.sdk.core.serverconfig;

/** Settings the SDK's server sends at start. */
public class ServerConfig {

    /** Replaces the user center's base URL when set. */
    private String ucGaUrl;

    /** Mask of the emulator checks a login with the emulator check runs; 0 runs none. */
    private int fpRule;

    /** The privacy policy and terms of service the login screens link to. */
    private String privacyUrl;
    private String serviceUrl;

    /** Whether the login screens ask the player to accept them. */
    private boolean showPrivacyAgreement;

    /** Whether silent pushes make the SDK fetch the social unread counts; on by default. */
    private boolean pullMsgBySlientNotify = true;

    public String getUcGaUrl() {
        return ucGaUrl;
    }

    public int getFpRule() {
        return fpRule;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    public boolean isShowPrivacyAgreement() {
        return showPrivacyAgreement;
    }

    public boolean isPullMsgBySlientNotify() {
        return pullMsgBySlientNotify;
    }
}
