/*
 * Must run before EventCache or EventDatabase.getInstance is used, since getInstance returns null
 * until it does.
 */
package com.ixriza.sdk.report.ctk;

import android.app.Application;

/** Opens CTK's event cache. */
public final class ReportInitializer {

    private ReportInitializer() {
    }

    public static void init(Application application) {
        EventDatabase.init(application);
    }
}
