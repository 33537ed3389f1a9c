package com.ixriza.sdk.user.facebook;

/**
 * Posted on the EventBus when the game's player comes online (OneMTSDK.gameOnline / gameReline).
 */
public class PushTokenEvent {

    public String guid;
    public String name;
    public String serverId;
    public String vipLevel;
}
