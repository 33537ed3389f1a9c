package com.ixriza.sdk.callback.social.game;

/** The game's listener for pushes that ask it to open one of its own screens. */
public interface GameActionCallBack {

    void action(GameSupportAction action);
}
