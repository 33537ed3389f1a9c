package com.ixriza.sdk.report.ctk;

import android.util.Log;

public final class ThrowableUtils {

    private ThrowableUtils() {
    }

    /** The stack trace on a line of its own, to follow a failure's reason. */
    public static String getStackTrace(Throwable e) {
        return "\n" + Log.getStackTraceString(e);
    }
}
