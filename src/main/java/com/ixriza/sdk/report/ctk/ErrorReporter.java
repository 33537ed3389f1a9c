/*
 * Sends one CTK failure to two places: the CTK error log with the full stack trace, and the SDK
 * logger under "common" with the failing place as its only extra field.
 */
package com.ixriza.sdk.report.ctk;

import android.util.Log;

import com.ixriza.sdk.component.logger.IxriZaLogger;

import java.util.Collections;

/** CTK's own failures, to the SDK's log. */
public final class ErrorReporter {

    private ErrorReporter() {
    }

    public static void report(String where, Exception e) {
        CtkLog.error(where + ": " + Log.getStackTraceString(e));
        IxriZaLogger.logError("common", e, Collections.singletonMap("where", where));
    }
}
