package com.ixriza.sdk.user.facebook;

/**
 * Posted on the EventBus when the game updates its player (OneMTSDK.updateGamePlayer).
 */
public class GamePlayerEvent {

    public String guid;
    public String name;
    public String serverId;
    public String extension;
}
