package com.adjust.sdk.oaid;

import android.content.Context;

/**
 * Stand-in for Adjust's OAID add-on (adjust-android-oaid), which no registry serves. On a real
 * device the add-on reads the device's OAID through the phone maker's identifier service and
 * hands it to Adjust; no such service exists here, so there is no OAID to read and Adjust goes
 * on with its other device ids.
 */
public class AdjustOaid {

    public static void readOaid(Context context) {
    }
}
