/*
 * Maps Android's legacy ConnectivityManager type constants to four coarse kinds.
 */
package com.ixriza.ctk.network;

import android.net.ConnectivityManager;

public enum NetworkType {
    WIFI, MOBILE, ETHERNET, OTHER;

    /** The type of a ConnectivityManager.TYPE_* value. */
    public static NetworkType of(int connectivityType) {
        switch (connectivityType) {
            case ConnectivityManager.TYPE_WIFI:
                return WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return MOBILE;
            case ConnectivityManager.TYPE_ETHERNET:
                return ETHERNET;
            default:
                // Any other constant, e.g. TYPE_BLUETOOTH or TYPE_VPN, falls to OTHER, as does any
                // unknown int.
                return OTHER;
        }
    }
}
