package com.ixriza.sdk.entry;

import android.app.Activity;

import com.ixriza.sdk.user.base.LoginManager;
import com.ixriza.sdk.user.base.OnUserApiCallbackListener;

/**
 * Wechat login and bind. The platform's SDK is not packaged in this build, so both fail at once.
 */
public class WechatAccountHelper {

    public static void login(Activity activity, OnUserApiCallbackListener listener) {
        LoginManager.getInstance().platformUnavailable(listener, true, "Wechat");
    }

    public static void bind(Activity activity, OnUserApiCallbackListener listener) {
        LoginManager.getInstance().platformUnavailable(listener, false, "Wechat");
    }
}
