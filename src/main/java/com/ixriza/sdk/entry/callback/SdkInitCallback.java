package com.ixriza.sdk.entry.callback;

/**
 * Told once the SDK has finished its initialisation (see OneMTSDK.registerSdkInnerInitCallback).
 */
public interface SdkInitCallback {

    void onComplete();
}
