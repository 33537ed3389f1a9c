/*
 * Static helper that returns the application's package name; it holds no state.
 */
package com.ixriza.sdk.report.ctk;

import android.app.Application;

public final class AppInfoProvider {

    private AppInfoProvider() {
    }

    public static String getPackageName(Application application) {
        return application.getPackageName();
    }
}
