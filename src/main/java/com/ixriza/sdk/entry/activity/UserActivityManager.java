package com.ixriza.sdk.entry.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opens the user-center screens. They all live in the user center's proxy activity, which picks
 * the screen from the page and code it is started with.
 */
public class UserActivityManager {

    public static final String PROXY_ACTIVITY = "com.ixriza.sdk.user.ui.UCProxyActivity";
    public static final String EXTRA_PAGE = "ucPage";
    public static final String EXTRA_CODE = "ucCode";
    public static final String EXTRA_ARGS = "ucArgs";
    public static final String EXTRA_CANCELABLE = "ucCancelable";

    public static final String PAGE_SELECT_ACCOUNT_TYPE = "selectAccountType";
    public static final String PAGE_USER_CENTER = "userCenter";
    public static final String PAGE_THIRD_PARTY_LOGIN = "thirdPartyLogin";

    /**
     * @param code 1 switch account, 2 new game, 3 bind account, 4 landscape screen named by the
     *             args' "SafePassApiAction", 5 safe-password settings, 6 forgot safe password
     *             (choice), 7 by email, 8 by mobile
     */
    public static void skipToSelectAccountTypeActivity(Activity activity, int code, Bundle args) {
        Intent intent = intent(activity, PAGE_SELECT_ACCOUNT_TYPE).putExtra(EXTRA_CODE, code);
        if (args != null) {
            intent.putExtra(EXTRA_ARGS, args);
        }
        activity.startActivity(intent);
    }

    public static void skipToUserCenterActivity(Activity activity) {
        activity.startActivity(intent(activity, PAGE_USER_CENTER));
    }

    /**
     * @param cancelable whether the player may close the login screen without logging in
     */
    public static void skipToThirdPartyLoginActivity(Activity activity, boolean cancelable) {
        activity.startActivity(intent(activity, PAGE_THIRD_PARTY_LOGIN).putExtra(EXTRA_CANCELABLE, cancelable));
    }

    private static Intent intent(Activity activity, String page) {
        return new Intent().setClassName(activity, PROXY_ACTIVITY).putExtra(EXTRA_PAGE, page);
    }
}
