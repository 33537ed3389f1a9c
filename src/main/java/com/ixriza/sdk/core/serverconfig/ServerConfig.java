package com.ixriza.sdk.core.serverconfig;

import java.util.List;
import java.util.Map;

/**
 * Settings the SDK's server sends at start (ServerConfigManager loads them). A field the server
 * leaves out keeps the default given here.
 */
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

    /** The network trace: whether it runs, the IPs it pings, every how many seconds, with how many packets. */
    private boolean netTraceEnable;
    private List<String> netIpList;
    private int netTraceRate = 60;
    private int netPingCount = 10;

    /** Whether a silent push makes the SDK pull the unread message counts. */
    private boolean pullMsgBySlientNotify = true;

    /** Web page domains the SDK's web screen treats as its own, besides the config's H5 hosts. */
    private List<String> h5Domain;

    /** Background colour of a web page while it loads, by the start of its URL. */
    private Map<String, String> preloadH5Bg;

    /** Whether the web screen reports its page loads, and loads pages from the cache. */
    private boolean h5TraceEnable;
    private boolean h5LoadCache;

    /** Facebook login type: "gaming" asks for the gaming profile. */
    private String fbType;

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

    public boolean isNetTraceEnable() {
        return netTraceEnable;
    }

    public List<String> getNetIpList() {
        return netIpList;
    }

    public int getNetTraceRate() {
        return netTraceRate;
    }

    public int getNetPingCount() {
        return netPingCount;
    }

    public boolean isPullMsgBySlientNotify() {
        return pullMsgBySlientNotify;
    }

    public List<String> getH5Domain() {
        return h5Domain;
    }

    /** The colour of the first entry whose key the URL starts with, or null. */
    public String getPreloadH5Bg(String url) {
        if (preloadH5Bg == null || url == null) {
            return null;
        }
        for (Map.Entry<String, String> entry : preloadH5Bg.entrySet()) {
            if (entry.getKey() != null && url.startsWith(entry.getKey())) {
                return entry.getValue();
            }
        }
        return null;
    }

    public boolean isH5TraceEnable() {
        return h5TraceEnable;
    }

    public boolean isH5LoadCache() {
        return h5LoadCache;
    }

    public String getFbType() {
        return fbType;
    }
}
