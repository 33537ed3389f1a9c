package com.ixriza.sdk.user.hikitsugi;

import android.app.Activity;

import com.ixriza.sdk.user.base.LoginManager;

/**
 * Hikitsugi (account transfer) login. The transfer screens (route "hikitsugi_manage") are not
 * part of this tree, so no transferred account is ever waiting here and the login is the main
 * one.
 */
public class HikitsugiManager {

    private static final HikitsugiManager INSTANCE = new HikitsugiManager();

    public static HikitsugiManager getInstance() {
        return INSTANCE;
    }

    public void login(Activity activity) {
        LoginManager.getInstance().login(activity);
    }
}
