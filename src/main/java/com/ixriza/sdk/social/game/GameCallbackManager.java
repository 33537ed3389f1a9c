/*
 * Holds the social module's single game action listener; each set replaces the last one, and the
 * getter gives null until one is set.
 */
package com.ixriza.sdk.social.game;

import com.ixriza.sdk.callback.social.game.GameActionCallBack;

/** Holds the game's listeners for the social module. */
public class GameCallbackManager {

    private static final GameCallbackManager instance = new GameCallbackManager();

    /**
     * Volatile, so a listener set on one thread is seen by readers on other threads.
     */
    private volatile GameActionCallBack gameActionCallBack;

    public static GameCallbackManager getInstance() {
        return instance;
    }

    public GameActionCallBack getGameActionCallBack() {
        return gameActionCallBack;
    }

    public void setGameActionCallBack(GameActionCallBack gameActionCallBack) {
        this.gameActionCallBack = gameActionCallBack;
    }
}
