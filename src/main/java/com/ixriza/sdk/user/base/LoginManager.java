package com.ixriza.sdk.user.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;

import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;
import com.ixriza.sdk.entry.FacebookAccountHelper;
import com.ixriza.sdk.entry.GoogleAccountHelper;
import com.ixriza.sdk.entry.HuaweiAccountHelper;
import com.ixriza.sdk.entry.QQAccountHelper;
import com.ixriza.sdk.entry.TwitterAccountHelper;
import com.ixriza.sdk.entry.WechatAccountHelper;
import com.ixriza.sdk.entry.activity.UserActivityManager;
import com.ixriza.sdk.user.base.http.UserBaseApiService;
import com.ixriza.sdk.user.base.http.UserBaseApiServiceFactory;
import com.ixriza.sdk.user.base.http.UserHttpResultSubscriber;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.model.IxriZaUserInfo;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import io.reactivex.Observable;
import com.ixriza.sdk.user.facebook.UserBoundEvent;
import org.greenrobot.eventbus.EventBus;

/**
 * Logins against the account backend. Every login result goes to the call's own listener (if
 * any) and to the game's account listener.
 */
public class LoginManager {

    public static final String LOGIN_TYPE_VISITOR = "visitor";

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
        String channel = channelType == null ? "" : channelType.toLowerCase(Locale.ROOT);
        switch (channel) {
            case "facebook":
                FacebookAccountHelper.login(activity, null);
                break;
            case "google":
                GoogleAccountHelper.login(activity, null);
                break;
            case "twitter":
                TwitterAccountHelper.login(activity, null);
                break;
            case "huawei":
                HuaweiAccountHelper.login(activity, null);
                break;
            case "wechat":
                WechatAccountHelper.login(activity, null);
                break;
            case "qq":
                QQAccountHelper.login(activity, null);
                break;
            default:
                UserCallbackManager.getInstance().onLoginFailed(OnUserApiCallbackListener.INVALID_PARAMS,
                        "unknown channel: " + channelType);
        }
    }

    public String getLastLoginType() {
        return AccountManager.getInstance().getLastLoginType();
    }

    /** Logs in with a platform's token; the backend finds or makes the account bound to it. */
    public void platformLogin(Activity activity, @IxriZaAccountPlatform int platform, String token,
                              String loginType, OnUserApiCallbackListener listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("platform", platform);
        params.put("token", token);
        requestLogin(activity, api -> api.platformLogin(UserRequestManager.body(params)), loginType, listener, null);
    }

    /** Binds the platform's account of the token to the logged-in account. */
    public void platformBind(Activity activity, @IxriZaAccountPlatform int platform, String token,
                             OnUserApiCallbackListener listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("platform", platform);
        params.put("token", token);
        requestLogin(activity, api -> api.platformBind(UserRequestManager.body(params)), null, new OnUserApiCallbackListener() {
            @Override
            public void onSuccess(IxriZaUserInfo userInfo) {
                EventBus.getDefault().post(new UserBoundEvent());
                if (listener != null) {
                    listener.onSuccess(userInfo);
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                if (listener != null) {
                    listener.onFailed(errorCode, errorMsg);
                }
            }
        }, null);
    }

    /** Fetches the logged-in account's info as the backend has it for the platform and keeps it. */
    public void getUserInfo(String platform, OnUserApiCallbackListener listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("platform", platform);
        requestLogin(null, api -> api.getUserInfo(UserRequestManager.body(params)), null, listener, null);
    }

    /** A platform whose sign-in is not packaged in this build: the call fails at once. */
    public void platformUnavailable(OnUserApiCallbackListener listener, boolean login, String platform) {
        String msg = platform + " sign-in is not integrated";
        if (login) {
            notifyLoginFailed(listener, OnUserApiCallbackListener.BUSINESS_ERROR, msg);
        } else if (listener != null) {
            listener.onFailed(OnUserApiCallbackListener.BUSINESS_ERROR, msg);
        }
    }

    /**
     * Runs a login call (a bind when loginType is null). On success the answered account becomes
     * the logged-in one. A backend refusal runs onRefused when given instead of reporting the
     * failure. Only logins are told to the game's account listener.
     */
    public void requestLogin(Activity activity, final ApiCall call, final String loginType,
                             final OnUserApiCallbackListener listener, final Runnable onRefused) {
        final boolean login = loginType != null;
        IxriZaHttp.execute(activity, () -> call.call(UserBaseApiServiceFactory.getUserBaseApiService()),
                new UserHttpResultSubscriber() {
                    @Override
                    public void onSuccess(String result) {
                        AccountInfo info = AccountInfo.parseAccountInfo(result);
                        if (info == null) {
                            onFailed(new SdkHttpResultObserver.ServerError("", "no account in the answer"));
                            return;
                        }
                        IxriZaUserInfo userInfo = login ? AccountManager.getInstance().login(info, loginType)
                                : new IxriZaUserInfo(AccountManager.getInstance().updateAccount(info), getLastLoginType());
                        if (listener != null) {
                            listener.onSuccess(userInfo);
                        }
                        if (login) {
                            UserCallbackManager.getInstance().onLoginSuccess(userInfo);
                        }
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        super.onFailed(e);
                        if (onRefused != null && e instanceof SdkHttpResultObserver.ServerError) {
                            onRefused.run();
                            return;
                        }
                        String msg = e == null ? null : e.getMessage();
                        if (login) {
                            notifyLoginFailed(listener, errorCode(e), msg);
                        } else if (listener != null) {
                            listener.onFailed(errorCode(e), msg);
                        }
                    }
                });
    }

    public static int errorCode(Throwable e) {
        return e instanceof IOException ? OnUserApiCallbackListener.NETWORK_ERROR : OnUserApiCallbackListener.BUSINESS_ERROR;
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

    /** A notice to the player (no retry of the login); showConfirm gives it an OK button. */
    public void showDialog(Activity activity, int titleResId, String errorCode, String message,
                           int messageResId, boolean cancelable, boolean showConfirm) {
        handleRemoteLoginFail(cancelable, activity, titleResId, errorCode, message, messageResId, showConfirm, false);
    }
}
