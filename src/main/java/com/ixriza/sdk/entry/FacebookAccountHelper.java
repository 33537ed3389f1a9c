package com.ixriza.sdk.entry;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.user.base.IxriZaAccountPlatform;
import com.ixriza.sdk.user.base.LoginManager;
import com.ixriza.sdk.user.base.OnUserApiCallbackListener;

import java.util.Arrays;

/**
 * Facebook login and bind: Facebook's login library authorizes, then the account backend logs
 * in (or binds) with the access token.
 */
public class FacebookAccountHelper {

    public static final String LOGIN_TYPE = "facebook";

    private static CallbackManager callbackManager;

    public static void login(Activity activity, OnUserApiCallbackListener listener) {
        authorize(activity, listener, true);
    }

    public static void bind(Activity activity, OnUserApiCallbackListener listener) {
        authorize(activity, listener, false);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private static void authorize(final Activity activity, final OnUserApiCallbackListener listener, final boolean login) {
        try {
            callbackManager = CallbackManager.Factory.create();
            com.facebook.login.LoginManager facebook = com.facebook.login.LoginManager.getInstance();
            facebook.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult result) {
                    String token = result.getAccessToken().getToken();
                    if (login) {
                        LoginManager.getInstance().platformLogin(activity, IxriZaAccountPlatform.FACEBOOK, token, LOGIN_TYPE, listener);
                    } else {
                        LoginManager.getInstance().platformBind(activity, IxriZaAccountPlatform.FACEBOOK, token, listener);
                    }
                }

                @Override
                public void onCancel() {
                    failed(listener, login, OnUserApiCallbackListener.BUSINESS_ERROR, "Facebook authorization cancelled");
                }

                @Override
                public void onError(FacebookException error) {
                    failed(listener, login, OnUserApiCallbackListener.NETWORK_ERROR, error.getMessage());
                }
            });
            facebook.logInWithReadPermissions(activity, Arrays.asList("email", "public_profile"));
        } catch (Throwable t) {
            IxriZaLogger.logError("common", t);
            failed(listener, login, OnUserApiCallbackListener.BUSINESS_ERROR, String.valueOf(t.getMessage()));
        }
    }

    private static void failed(OnUserApiCallbackListener listener, boolean login, int code, String msg) {
        if (login) {
            LoginManager.getInstance().notifyLoginFailed(listener, code, msg);
        } else if (listener != null) {
            listener.onFailed(code, msg);
        }
    }
}
