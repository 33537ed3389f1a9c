package com.ixriza.sdk.component.daemon;

/** Result of the device check: danger 1 when an emulator was found, with the features read. */
public interface SDKDaemonCallback {
    void onResult(int danger, String data);
}
