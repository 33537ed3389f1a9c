package com.ixriza.sdk.push.base.model;

/** A remote push the device received while the game runs. */
public class ReceivedPushData {

    private final PushInfo pushInfo;

    public ReceivedPushData(PushInfo pushInfo) {
        this.pushInfo = pushInfo;
    }

    public PushInfo getPushInfo() {
        return pushInfo;
    }
}
