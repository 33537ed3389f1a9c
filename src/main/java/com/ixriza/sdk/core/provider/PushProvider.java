package com.ixriza.sdk.core.provider;

import com.ixriza.sdk.push.base.PushManager;

/** The push module as the rest of the SDK sees it. */
public class PushProvider {

    /** The device's push token, or "" before one arrived. */
    public static String getPushToken() {
        return PushManager.getInstance().getPushToken();
    }
}
