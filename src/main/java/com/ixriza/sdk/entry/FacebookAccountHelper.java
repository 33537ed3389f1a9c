/*
 * Sends login and bind through one Facebook authorization, and the login flag picks the backend
 * step. On a token, LoginManager either logs in or binds. A cancel becomes a BUSINESS_ERROR
 * failure and an error becomes a NETWORK_ERROR failure. onActivityResult hands the activity's
 * results to FacebookApi's handler.
 */
package com.ixriza.sdk.entry;

import android.app.Activity;
import android.content.Intent;

import com.ixriza.sdk.user.base.IxriZaAccountPlatform;
import com.ixriza.sdk.user.base.LoginManager;
import com.ixriza.sdk.user.base.OnUserApiCallbackListener;
import com.ixriza.sdk.user.facebook.FacebookApi;
import com.ixriza.sdk.user.facebook.OnFacebookLoginListener;

/**
 * Facebook login and bind: FacebookApi authorizes through Facebook's login library, then the
 * account backend logs in (or binds) with the access token.
 */
public class FacebookAccountHelper {

    public static final String LOGIN_TYPE = "facebook";

    public static void login(Activity activity, OnUserApiCallbackListener listener) {
        authorize(activity, listener, true);
    }

    public static void bind(Activity activity, OnUserApiCallbackListener listener) {
        authorize(activity, listener, false);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookApi.getInstance().handleActivityResult(requestCode, resultCode, data);
    }

    private static void authorize(final Activity activity, final OnUserApiCallbackListener listener, final boolean login) {
        FacebookApi.getInstance().login(activity, false, new OnFacebookLoginListener() {
            @Override
            public void onLoginSuccess(String token) {
                if (login) {
                    // Login also passes LOGIN_TYPE, while bind passes only the platform and the
                    // token.
                    LoginManager.getInstance().platformLogin(activity, IxriZaAccountPlatform.FACEBOOK, token, LOGIN_TYPE, listener);
                } else {
                    LoginManager.getInstance().platformBind(activity, IxriZaAccountPlatform.FACEBOOK, token, listener);
                }
            }

            @Override
            public void onLoginCancel() {
                failed(listener, login, OnUserApiCallbackListener.BUSINESS_ERROR, "Facebook authorization cancelled");
            }

            @Override
            public void onLoginError(Throwable error) {
                // A null error gives a null message rather than a crash, and the code stays
                // NETWORK_ERROR.
                failed(listener, login, OnUserApiCallbackListener.NETWORK_ERROR, error == null ? null : error.getMessage());
            }
        });
    }

    /**
     * Login failures go through LoginManager.notifyLoginFailed, which receives the listener even
     * when it is null. Bind failures go straight to the listener and are dropped when it is null.
     */
    private static void failed(OnUserApiCallbackListener listener, boolean login, int code, String msg) {
        if (login) {
            LoginManager.getInstance().notifyLoginFailed(listener, code, msg);
        } else if (listener != null) {
            listener.onFailed(code, msg);
        }
    }
}
