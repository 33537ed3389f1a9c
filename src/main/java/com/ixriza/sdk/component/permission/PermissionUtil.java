/*
 * Wraps ContextCompat.checkSelfPermission, and isPermissionGranted turns its int result into a
 * boolean.
 */
package com.ixriza.sdk.component.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/** Runtime permission checks. */
public final class PermissionUtil {

    /** PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED. */
    public static int checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }

    public static boolean isPermissionGranted(Context context, String permission) {
        // Any result other than PERMISSION_GRANTED counts as not granted.
        return checkPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
