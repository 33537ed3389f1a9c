/*
 * Drives Facebook login through the Facebook SDK's LoginManager and reports the outcome to one
 * caller-supplied listener. login() checks that the device supports Facebook login, optionally
 * shows a dialog, wraps the listener and logs out any existing session. requestLogin() then
 * registers a callback on callbackManager and starts the read-permission login.
 * handleActivityResult() passes login results to callbackManager so the registered callback fires.
 * That callback stores the token, dispatches a status change through FacebookDispatcher and
 * notifies the wrapped listener, which hides the dialog before forwarding.
 */
package com.ixriza.sdk.user.facebook;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.serverconfig.ServerConfig;
import com.ixriza.sdk.core.serverconfig.ServerConfigManager;
import com.ixriza.sdk.user.BaseApi;
import com.ixriza.sdk.user.base.util.BrowserUtil;
import com.ixriza.sdk.user.ui.UCCommonTipDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FacebookApi extends BaseApi {
    public static final String TAG = "b";
    /**
     * Double-checked locking in getInstance() relies on this being volatile, so a thread that
     * skips the lock sees a fully constructed instance.
     */
    public static volatile FacebookApi instance = null;
    /**
     * Created by initCallbackManager() or lazily by startLogin(); handleActivityResult() passes
     * nothing on while it is null.
     */
    public CallbackManager callbackManager;
    public UCCommonTipDialog tipDialog;

    /**
     * The token string from the last successful login; it stays null until then.
     */
    public String accessToken = null;

    /**
     * Holds the LoginListenerWrapper set by login(). Every callback reports through it and does
     * nothing when it is null, for example after clearLoginListener().
     */
    public OnFacebookLoginListener loginListener = null;

    public FacebookApi() {
    }

    public boolean isLoggedIn() {
        return AccessToken.getCurrentAccessToken() != null;
    }

    public static FacebookApi getInstance() {
        if (instance == null) {
            synchronized (FacebookApi.class) {
                if (instance == null) {
                    instance = new FacebookApi();
                }
            }
        }
        return instance;
    }

    public void refreshLoginState() {
        // Logs out any current session before announcing the status change, so status listeners
        // observe the logged-out state.
        refreshTokenIfLoggedIn();
        FacebookDispatcher.getInstance().dispatchStatusChanged();
    }

    public final void refreshTokenIfLoggedIn() {
        // Ends the current Facebook session, calling logOut only when a current access token
        // exists.
        if (AccessToken.getCurrentAccessToken()!=null) {
            LoginManager.getInstance().logOut();
        }
    }

    /**
     * The positive-button handler of the unavailable dialog. It reports a cancel to whichever
     * listener is stored, since login() returns before replacing it.
     */
    private void onCancelClicked(View view) {
        if (loginListener != null) {
            loginListener.onLoginCancel();
        }
    }

    public final void showUnavailableDialog(Activity activity) {
        tipDialog = new UCCommonTipDialog();
        tipDialog.setContentResId(R.string.sdk_uc_fb_channel_unavailable);
        tipDialog.setPositiveButtonResId(R.string.sdk_uc_fb_channel_unavailable_button,this::onCancelClicked);
        UCCommonTipDialog.show((FragmentActivity) activity, tipDialog);
    }

    /**
     * If creation throws, the error is logged and callbackManager stays null; startLogin() tries
     * creating it again later.
     */
    public void initCallbackManager(){
        try {
            callbackManager = CallbackManager.Factory.create();
        }catch (Exception e){
            // Failures while logging are caught separately, so nothing escapes
            // initCallbackManager().
            try {
                Map<String, String> attr = new HashMap<>();
                attr.put("where", "FacebookApi|initFacebookApi");
                attr.put("exception", Log.getStackTraceString(e));
                IxriZaLogger.logInfo("common", "accountFacebookAuth", attr);
            } catch (Throwable error) {
                LogUtil.e(Log.getStackTraceString(error));
            }
        }
    }

    public void login(Activity activity, boolean silentMode, OnFacebookLoginListener listener) {
        // A null activity fails at once through the raw listener. No dialog is shown or hidden,
        // and loginListener is left unchanged.
        if(activity == null){
            if(null != listener){
                listener.onLoginError(null);
            }
            return;
        }
        // Unsupported devices get only the unavailable dialog; the new listener is neither stored
        // nor called.
        if (!BrowserUtil.isSupportFBLogin(activity)){
            showUnavailableDialog(activity);
            return;
        }

        if (!silentMode) {
            showDialog(activity);
        }

        // Wrapping the listener makes every outcome hide the dialog before the caller's listener
        // runs.
        loginListener = new LoginListenerWrapper(listener);

        // Both branches start a new login; an existing session is logged out first.
        if (isLoggedIn()) {
            refreshTokenIfLoggedIn();
            requestLogin(activity);
        } else {
            requestLogin(activity);
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the Facebook login request code is handled; other activity results are ignored.
        if (requestCode != CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode()) {
            return;
        }

        try {
            if (callbackManager != null)
                callbackManager.onActivityResult(requestCode, resultCode, data);

        } catch (Exception e) {
            // An exception from the SDK callback ends the flow: the dialog is hidden, the listener
            // receives the error, and the error is logged.
            hideDialog();
            notifyLoginError(e);
            IxriZaLogger.logError("common",e);
        }
    }

    // These permissions are required to get user email
    public static List<String> permissions = new ArrayList<>();
    static {
        permissions.add("email");
    }

    public final List<String> getRequestedPermissions() {
        // A new list is built on each call, so the shared static permissions list is not modified.
        // For example, fbType "gaming" gives [email, gaming_user_picture, gaming_profile], while
        // any other value or a null config gives [email, public_profile].
        List<String> requestedPermissions = new ArrayList<>();

        requestedPermissions.addAll(permissions);

        ServerConfig serverConfig = ServerConfigManager.getInstance().getServerConfig();
        if (serverConfig != null &&
                TextUtils.equals(serverConfig.getFbType(), "gaming")) {
            requestedPermissions.add("gaming_user_picture");
            requestedPermissions.add("gaming_profile");
        } else {
            requestedPermissions.add("public_profile");
        }
        return requestedPermissions;
    }


    /**
     * This method first sets the callback handlers for authentication results and
     * then calls loginManager.logInWithReadPermissions().
     */
    public final void requestLogin(Activity activity) {
        // A null activity does nothing, and no listener is notified.
        if (activity != null) {
            startLogin(activity);
            LoginManager.getInstance().logInWithReadPermissions(activity,getRequestedPermissions());
        }
    }

    /**
     * Set the callback handlers for authentication results.
     */
    public final void startLogin(Activity activity) {
        // Covers the case where initCallbackManager() was never called or failed.
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        // The callback is registered again on each requestLogin() call.
        LoginManager.getInstance().registerCallback(callbackManager,new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                // The token is stored even when empty; the check below decides between success and
                // error.
                accessToken = loginResult.getAccessToken().getToken();

                // Status listeners are told before the login listener, in both the success and
                // empty-token cases.
                FacebookDispatcher.getInstance().dispatchStatusChanged();

                if (!TextUtils.isEmpty(accessToken)) {
                    if (loginListener != null) {
                        loginListener.onLoginSuccess(accessToken);
                    }
                } else {
                    // An empty token is reported as an error with a null throwable.
                    notifyLoginError((Throwable)null);
                }

            }

            @Override
            public void onCancel() {
                if (loginListener != null) {
                    loginListener.onLoginCancel();
                }
            }

            @Override
            public void onError(FacebookException exception) {
                // Authorization errors clear any session and are logged as fatal config errors,
                // while other errors are logged at info level. In either case the listener then
                // receives the exception.
                if (exception instanceof FacebookAuthorizationException) {
                    if (AccessToken.getCurrentAccessToken() != null) {
                        LoginManager.getInstance().logOut();
                    }
                    logAuthError((FacebookAuthorizationException) exception);
                } else {
                    try {
                        Map<String, String> attr = new HashMap<>(4, 1);
                        attr.put("where", "FacebookApi|initLoginManager|onError");
                        attr.put("exception", Log.getStackTraceString(exception));
                        IxriZaLogger.logInfo("common", "accountFacebookAuth", attr);
                    } catch (Throwable error) {
                        LogUtil.e(Log.getStackTraceString(error));
                    }
                }
                notifyLoginError(exception);
            }
        });
    }

    public void clearLoginListener() {
        loginListener = null;
    }

    public final void notifyLoginError(Throwable throwable) {
        if (loginListener != null) {
            loginListener.onLoginError(throwable);
        }
    }

    /**
     * Logs the stack trace under the key exception, with the tag FacebookConfigError and the
     * exception's message.
     */
    public final void logAuthError(FacebookAuthorizationException authorizationException) {
        Map<String, Object> customParams = new HashMap<>(2, 1);
        customParams.put("exception", Log.getStackTraceString(authorizationException));
        IxriZaLogger.logFatal("common", authorizationException,
                customParams, "FacebookConfigError",
                authorizationException.getMessage());
    }

    /**
     * Hides the dialog before forwarding each outcome, and does nothing more when the delegate is
     * null.
     */
    public class LoginListenerWrapper extends OnFacebookLoginListener {
        public OnFacebookLoginListener delegate;

        public LoginListenerWrapper(OnFacebookLoginListener listener) {
            this.delegate = listener;
        }

        @Override
        public void onLoginSuccess(String token) {
            hideDialog();
            if (delegate != null) {
                delegate.onLoginSuccess(token);
            }
        }

        @Override
        public void onLoginCancel() {
            hideDialog();
            if (delegate != null) {
                delegate.onLoginCancel();
            }
        }

        @Override
        public void onLoginError(Throwable throwable) {
            hideDialog();
            if (delegate != null) {
                delegate.onLoginError(throwable);
            }
        }
    }

    public class GraphRequestCallback implements GraphRequest.Callback {

        @Override
        public void onCompleted(GraphResponse response) {
            // Whatever the response holds, completion logs out the session and notifies status
            // listeners.
            LoginManager.getInstance().logOut();

            FacebookDispatcher.getInstance().dispatchStatusChanged();
        }
    }
}
