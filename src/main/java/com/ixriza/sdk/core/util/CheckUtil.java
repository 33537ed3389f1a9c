package com.ixriza.sdk.core.util;

import com.ixriza.sdk.entry.OneMTSDK;

/**
 * Guards for the SDK's entry points.
 */
public final class CheckUtil {

    private CheckUtil() {
    }

    /** Throws IllegalStateException unless the SDK is fully initialised (OneMTSDK.initThirdParty done). */
    public static void mustCallAfterSdkFullyInitialize() {
        if (!OneMTSDK.isFullyInitialized()) {
            throw new IllegalStateException("The SDK is not fully initialised yet: call OneMTSDK.init and OneMTSDK.initThirdParty first");
        }
    }
}
