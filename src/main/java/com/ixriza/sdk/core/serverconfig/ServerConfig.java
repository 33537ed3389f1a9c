package com.ixriza.sdk.core.serverconfig;

import java.util.List;
import java.util.Map;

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

    // Web pages (social web view)

    /** Hosts of web pages the SDK shows without its own header, besides the config's H5 hosts. */
    private List<String> h5Domain;
    /** Whether web pages may use the WebView's HTTP cache. */
    private boolean h5LoadCache;
    /** Whether web page timings and resource errors are reported. */
    private boolean h5TraceEnable;
    /** Background colour of a web page while it loads, by page URL. */
    private Map<String, String> preloadH5Bg;

    public List<String> getH5Domain() {
        return h5Domain;
    }

    public boolean isH5LoadCache() {
        return h5LoadCache;
    }

    public boolean isH5TraceEnable() {
        return h5TraceEnable;
    }

    /** The colour set for the page's URL, or null. */
    public String getPreloadH5Bg(String url) {
        return preloadH5Bg == null ? null : preloadH5Bg.get(url);
    }
}
