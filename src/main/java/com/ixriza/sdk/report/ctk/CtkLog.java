/*
 * Wraps Android's Log under a shared "CTK-" tag prefix. Every message goes through the
 * two-argument info or error, so the debug check sits in one place.
 */
package com.ixriza.sdk.report.ctk;

import android.util.Log;

import com.ixriza.ctk.CTKLibrary;

/** CTK's log: info only in debug mode (CTKLibrary.setDebug), errors always. */
public final class CtkLog {

    public static final String TAG_PREFIX = "CTK-";
    private static final String TAG = TAG_PREFIX + "CTKLibrary";

    private CtkLog() {
    }

    /**
     * Same as info(msg): both use the default CTKLibrary tag and the same debug check.
     */
    public static void log(String msg) {
        info(TAG, msg);
    }

    public static void info(String msg) {
        info(TAG, msg);
    }

    public static void info(String tag, String msg) {
        if (CTKLibrary.getInstance().isDebug()) {
            Log.i(tag, msg);
        }
    }

    public static void error(String msg) {
        error(TAG, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
