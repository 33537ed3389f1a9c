package com.ixriza.sdk.callback.social.game;

/** What a push asks the game to open. */
public enum GameSupportAction {
    OpenEventCenter,
    OpenGameMall,
    OpenInfoCenter,
    OpenMailList
}
