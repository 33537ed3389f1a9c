package com.ixriza.sdk.billing.internal;

/** The end of a consume or acknowledge. */
public interface ConsumeCallback {
    void onComplete(boolean success, String msgId, String orderId);
}
