package com.ixriza.sdk.user.facebook;

import android.app.Application;
import android.webkit.WebView;

import com.ixriza.sdk.component.http.config.GlobalHttpConfig;
import com.ixriza.sdk.component.util.AppUtil;

/**
 * Start-up steps the application runs before the HTTP client: the app helpers' context and
 * activity tracking, and, for test and beta builds, debugging aids.
 */
public final class SdkBootstrap {

    private SdkBootstrap() {
    }

    public static void init(Application application) {
        AppUtil.init(application);
    }

    /** Test builds log HTTP traffic at body level. */
    public static void applyTestSettings() {
        GlobalHttpConfig.getInstance().setLogEnabled(true);
    }

    /** Test builds let the SDK's web pages be inspected from a desktop browser. */
    public static void applyTestOverrides() {
        WebView.setWebContentsDebuggingEnabled(true);
    }
}
