package com.ixriza.sdk.push.base;

/** A remote push channel (e.g. Firebase Cloud Messaging). */
public abstract class BasePush {

    /** The channel's name, e.g. "google". */
    public abstract String getPushChannel();

    /** Whether the channel can work on this device. */
    public abstract boolean isAvailable();

    /** The device's push token; blocks, so not on the main thread. "" when there is none. */
    public abstract String fetchToken();
}
