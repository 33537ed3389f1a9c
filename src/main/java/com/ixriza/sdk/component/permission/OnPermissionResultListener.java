package com.ixriza.sdk.component.permission;

import java.util.List;

/** The answer to a runtime permission request. */
public interface OnPermissionResultListener {

    /** Every permission asked for is granted. */
    void onGranted();

    /** The permissions the player refused (or that were not asked for because the player cancelled). */
    void onDenied(List<String> deniedPermissions);
}
