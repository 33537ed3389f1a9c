package com.ixriza.sdk.entry;

import android.app.Activity;
import android.content.Intent;

import com.ixriza.sdk.user.base.LoginManager;
import com.ixriza.sdk.user.base.OnUserApiCallbackListener;

/**
 * Twitter login and bind. The platform's SDK is not packaged in this build, so both fail at once.
 */
public class TwitterAccountHelper {

    public static void login(Activity activity, OnUserApiCallbackListener listener) {
        LoginManager.getInstance().platformUnavailable(listener, true, "Twitter");
    }

    public static void bind(Activity activity, OnUserApiCallbackListener listener) {
        LoginManager.getInstance().platformUnavailable(listener, false, "Twitter");
    }

    /** No sign-in of this platform was started by this build, so no result is its. */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
