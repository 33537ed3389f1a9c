package com.ixriza.sdk.user.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;

import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;
import com.ixriza.sdk.entry.IxriZaAccount;
import com.ixriza.sdk.entry.activity.UserActivityManager;
import com.ixriza.sdk.user.base.http.UserBaseApiService;
import com.ixriza.sdk.user.base.http.UserBaseApiServiceFactory;
import com.ixriza.sdk.user.base.http.UserHttpResultSubscriber;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.model.IxriZaUserInfo;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;

/**
 * Logins against the account backend. Every login result goes to the call's own listener (if
 * any) and to the game's account listener.
 */
public class LoginManager {

    public static final String LOGIN_TYPE_VISITOR = "visitor";

    /** Channel names that loginWithChannel knows, with their platform codes. */
    private static final Map<String, Integer> CHANNELS = new HashMap<>();

    static {
        CHANNELS.put("facebook", IxriZaAccountPlatform.FACEBOOK);
        CHANNELS.put("wechat", IxriZaAccountPlatform.WECHAT);
        CHANNELS.put("qq", IxriZaAccountPlatform.QQ);
        CHANNELS.put("twitter", IxriZaAccountPlatform.TWITTER);
        CHANNELS.put("google", IxriZaAccountPlatform.GOOGLE);
        CHANNELS.put("huawei", IxriZaAccountPlatform.HUAWEI);
    }

    private static final LoginManager INSTANCE = new LoginManager();

    public interface ApiCall {
        Observable<SdkHttpResult> call(UserBaseApiService api);
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * The main login: the session kept from the last run logs in again. Without one, or when the
     * backend refuses it, the login screen opens.
     */
    public void login(final Activity activity) {
        if (TextUtils.isEmpty(AccountManager.getInstance().getSessionId())) {
            UserActivityManager.skipToThirdPartyLoginActivity(activity, false);
            return;
        }
        requestLogin(activity, api -> api.sessionLogin(UserRequestManager.body(Collections.emptyMap())),
                getLastLoginType(), null, () -> {
                    AccountManager.getInstance().clearAccount();
                    UserActivityManager.skipToThirdPartyLoginActivity(activity, false);
                });
    }

    /** Logs in through the platform that the channel names; an unknown channel is refused. */
    public void loginWithChannel(Activity activity, String channelType, String extra) {
        Integer platform = channelType == null ? null : CHANNELS.get(channelType.toLowerCase());
        if (platform == null) {
            UserCallbackManager.getInstance().onLoginFailed(IxriZaAccount.INVALID_PARAMS,
                    "unknown channel: " + channelType);
            return;
        }
        IxriZaAccount.loginWithPlatform(activity, platform, null);
    }

    public String getLastLoginType() {
        return AccountManager.getInstance().getLastLoginType();
    }

    /**
     * Runs a login call. On success the answered account becomes the logged-in one. A backend
     * refusal runs onRefused when given instead of reporting the failure.
     */
    public void requestLogin(Activity activity, final ApiCall call, final String loginType,
                             final OnUserApiCallbackListener listener, final Runnable onRefused) {
        IxriZaHttp.execute(activity, () -> call.call(UserBaseApiServiceFactory.getUserBaseApiService()),
                new UserHttpResultSubscriber() {
                    @Override
                    public void onSuccess(String result) {
                        AccountInfo info = AccountInfo.parseAccountInfo(result);
                        if (info == null) {
                            onFailed(new SdkHttpResultObserver.ServerError("", "no account in the answer"));
                            return;
                        }
                        IxriZaUserInfo userInfo = AccountManager.getInstance().login(info, loginType);
                        if (listener != null) {
                            listener.onSuccess(userInfo);
                        }
                        UserCallbackManager.getInstance().onLoginSuccess(userInfo);
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        super.onFailed(e);
                        if (onRefused != null && e instanceof SdkHttpResultObserver.ServerError) {
                            onRefused.run();
                            return;
                        }
                        notifyLoginFailed(listener, errorCode(e), e == null ? null : e.getMessage());
                    }
                });
    }

    public static int errorCode(Throwable e) {
        return e instanceof IOException ? IxriZaAccount.NETWORK_ERROR : IxriZaAccount.BUSINESS_ERROR;
    }

    public void notifyLoginFailed(OnUserApiCallbackListener listener, int errorCode, String errorMsg) {
        if (listener != null) {
            listener.onFailed(errorCode, errorMsg);
        }
        UserCallbackManager.getInstance().onLoginFailed(errorCode, errorMsg);
    }

    /**
     * Tells the player that a login the backend had to approve failed. With retry, confirming
     * starts the main login again.
     */
    public void handleRemoteLoginFail(final boolean cancelable, final Activity activity, final int titleResId,
                                      final String errorCode, final String message, final int messageResId,
                                      final boolean showConfirm, final boolean retry) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            if (activity.isFinishing()) {
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setTitle(titleResId)
                    .setCancelable(cancelable);
            if (TextUtils.isEmpty(message)) {
                builder.setMessage(messageResId);
            } else {
                builder.setMessage(message);
            }
            if (showConfirm) {
                builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (retry) {
                        login(activity);
                    }
                });
            }
            builder.show();
        });
    }
}
