/*
 * Checks Google Play services through the light availability API, against the application context.
 */
package com.ixriza.sdk.core.util;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.IxriZaCore;

public class GoogleServiceUtil {

    /** Whether Google Play services work on this device; false on any error. */
    public static boolean isGooglePlayServicesAvailable() {
        // Throwable is caught so that even errors, not only exceptions, such as missing Play
        // services classes, give false instead of crashing.
        try {
            return GoogleApiAvailabilityLight.getInstance()
                    .isGooglePlayServicesAvailable(IxriZaCore.getApplicationContext()) == ConnectionResult.SUCCESS;
        } catch (Throwable e) {
            LogUtil.w("Google Play services not available: " + e);
            return false;
        }
    }
}
