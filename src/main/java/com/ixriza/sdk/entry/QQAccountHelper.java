package com.ixriza.sdk.entry;

import android.app.Activity;

import com.ixriza.sdk.user.base.LoginManager;
import com.ixriza.sdk.user.base.OnUserApiCallbackListener;

/**
 * QQ login and bind. The platform's SDK is not packaged in this build, so both fail at once.
 */
public class QQAccountHelper {

    public static void login(Activity activity, OnUserApiCallbackListener listener) {
        LoginManager.getInstance().platformUnavailable(listener, true, "QQ");
    }

    public static void bind(Activity activity, OnUserApiCallbackListener listener) {
        LoginManager.getInstance().platformUnavailable(listener, false, "QQ");
    }
}
