package com.ixriza.sdk.billing.model;

/** A subscription of the player as the SDK's server lists it (read by Gson). */
public class SubscriptionInfo {
    public String productId;
    public int status;
    public long expireTime;
}
