package com.ixriza.sdk.component.permission;

import java.util.List;

/** Answer of a runtime permission request. */
public interface OnPermissionResultListener {

    void onGranted();

    void onDenied(List<String> deniedPermissions);
}
