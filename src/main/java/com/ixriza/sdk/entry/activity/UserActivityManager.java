package com.ixriza.sdk.entry.activity;

import android.app.Activity;
import android.os.Bundle;

import com.ixriza.sdk.user.base.util.RouteUtil;

/**
 * Opens the user-center screens through {@link RouteUtil#open}: over a FragmentActivity's content,
 * or from a plain activity in the user center's proxy activity (UCProxyActivity, started with the
 * route and its arguments).
 */
public class UserActivityManager {

    /**
     * @param code 1 switch account, 2 new game, 3 bind account, 4 landscape screen named by the
     *             args' "SafePassApiAction", 5 safe-password settings, 6 forgot safe password
     *             (choice), 7 by email, 8 by mobile
     */
    public static void skipToSelectAccountTypeActivity(Activity activity, int code, Bundle args) {
        String route = routeOf(code);
        if (route != null) {
            RouteUtil.open(activity, route, args, true);
        }
    }

    static String routeOf(int code) {
        switch (code) {
            case 1: return RouteUtil.LOGIN_SWITCH_FRAGMENT;
            case 2: return RouteUtil.LOGIN_DIALOG_FRAGMENT;
            case 3: return RouteUtil.BIND_FRAGMENT;
            case 4: return RouteUtil.ACCOUNT_LAND_SETTING_FRAGMENT;
            case 5: return RouteUtil.SETTING_SECURITY;
            case 6: return RouteUtil.RESET_PASSWORD_SELECTOR_FRAGMENT;
            case 7: return RouteUtil.SECURITY_PWD_RESET_BY_EMAIL_FRAGMENT;
            case 8: return RouteUtil.SECURITY_PWD_RESET_BY_MOBILE_FRAGMENT;
            default: return null;
        }
    }

    public static void skipToUserCenterActivity(Activity activity) {
        RouteUtil.open(activity, RouteUtil.USER_CENTER_FRAGMENT, null, true);
    }

    /**
     * @param cancelable whether the player may close the login screen without logging in (the
     *                   login screen itself decides that; nothing is passed on)
     */
    public static void skipToThirdPartyLoginActivity(Activity activity, boolean cancelable) {
        RouteUtil.open(activity, RouteUtil.LOGIN_DIALOG_FRAGMENT, null, true);
    }
}
