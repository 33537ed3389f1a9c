/*
 * Network and stack-trace helpers for CTK. The active network is read from the system
 * ConnectivityManager, and "available" means a network exists and reports itself connected.
 */
package com.ixriza.sdk.report.ctk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class CtkUtils {

    private CtkUtils() {
    }

    /** The active network, or null when there is none or no context. */
    public static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /**
     * False with no context, no manager or no active network, and also when a network is present
     * but not yet connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * Delegates to ThrowableUtils, so the returned trace starts with a newline.
     */
    public static String getStackTraceString(Throwable e) {
        return ThrowableUtils.getStackTrace(e);
    }
}
