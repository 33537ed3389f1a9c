/*
 * Names eight account actions, from login outcomes to reload, password update and quitting the
 * game.
 */
package com.ixriza.sdk.cocos.bridge.bean;

public enum AccountAction {

    LOGINSUCCESS,

    BIND,

    RELOAD,

    UPDATEPASSWORD,

    LOGINFAILED,

    LOGINHIKITSUGIFAIL,

    LOGINCANCEL,

    QUITGAME,

}
