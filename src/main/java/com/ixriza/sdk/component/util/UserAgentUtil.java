package com.ixriza.sdk.component.util;

import android.content.Context;
import android.webkit.WebSettings;

/**
 * The user agent the SDK's HTTP requests carry: the WebView's default user agent, else the
 * system's http.agent, with characters a header can't hold replaced.
 */
public class UserAgentUtil {

    private static String userAgent;

    public static void init(Context context) {
        String agent = null;
        try {
            agent = WebSettings.getDefaultUserAgent(context);
        } catch (Throwable t) {
            LogUtil.w("UserAgentUtil", "no WebView user agent: " + t);
        }
        if (agent == null || agent.isEmpty()) {
            agent = System.getProperty("http.agent", "");
        }
        userAgent = headerSafe(agent);
    }

    public static String getUserAgent() {
        if (userAgent == null) {
            userAgent = headerSafe(System.getProperty("http.agent", ""));
        }
        return userAgent;
    }

    private static String headerSafe(String text) {
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            builder.append(c == '\t' || (c >= 0x20 && c < 0x7f) ? c : '_');
        }
        return builder.toString();
    }
}
