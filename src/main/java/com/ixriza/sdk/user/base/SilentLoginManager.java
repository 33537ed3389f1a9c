package com.ixriza.sdk.user.base;

import android.app.Activity;
import android.text.TextUtils;

import java.util.Collections;

/**
 * Logins without a screen: the visitor account of this device, a new visitor account, or the
 * session kept from the last run.
 */
public class SilentLoginManager {

    private static final SilentLoginManager INSTANCE = new SilentLoginManager();

    public static SilentLoginManager getInstance() {
        return INSTANCE;
    }

    /** The kept session logs in again; without one, this device's visitor account does. */
    public void login(Activity activity) {
        if (TextUtils.isEmpty(AccountManager.getInstance().getSessionId())) {
            visitorLogin(activity, null);
            return;
        }
        LoginManager.getInstance().requestLogin(activity,
                api -> api.sessionLogin(UserRequestManager.body(Collections.emptyMap())),
                LoginManager.getInstance().getLastLoginType(), null, null);
    }

    /** Logs in this device's visitor account, which the backend creates on first use. */
    public void visitorLogin(Activity activity, OnUserApiCallbackListener listener) {
        LoginManager.getInstance().requestLogin(activity,
                api -> api.visitorLogin(UserRequestManager.body(Collections.emptyMap())),
                LoginManager.LOGIN_TYPE_VISITOR, listener, null);
    }

    /** Creates a new visitor account (a new game) and logs it in. */
    public void visitorRegister(Activity activity, OnUserApiCallbackListener listener) {
        LoginManager.getInstance().requestLogin(activity,
                api -> api.visitorRegister(UserRequestManager.body(Collections.emptyMap())),
                LoginManager.LOGIN_TYPE_VISITOR, listener, null);
    }
}
