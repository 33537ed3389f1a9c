package com.ixriza.sdk.callback.push;

/** Answers the setting of a push switch. */
public interface PushSwitchCallback {

    void onSetPushSwitch(boolean isSuccess, String msg);
}
