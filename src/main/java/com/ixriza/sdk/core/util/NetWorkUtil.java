/*
 * Answers connectivity questions from the application context's ConnectivityManager and from the
 * type of a thrown error.
 */
package com.ixriza.sdk.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixriza.sdk.core.IxriZaCore;

import java.io.IOException;

public class NetWorkUtil {

    @SuppressWarnings("deprecation")
    public static boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) IxriZaCore.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network counts as disconnected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** A failure of the connection itself (no answer), not of what was answered. */
    public static boolean isNetworkException(Throwable throwable) {
        // Decided by type alone: any IOException subclass, such as a timeout, counts.
        return throwable instanceof IOException;
    }
}
