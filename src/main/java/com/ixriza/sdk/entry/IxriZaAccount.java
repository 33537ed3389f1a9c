/*
 * Static entry point for the SDK's account features: login, visitor login and registration,
 * third-party login and binding, account screens, safe-password checks and Google Play Games
 * helpers. Most methods first call CheckUtil.mustCallAfterSdkFullyInitialize and then hand the
 * work to a singleton manager (AccountManager, LoginManager, SilentLoginManager,
 * SecurityPwdManager) or to a per-platform helper. Screen-opening methods read the logged-in
 * account from AccountManager and show a short toast instead when there is none. Many screens open
 * through UserActivityManager.skipToSelectAccountTypeActivity, which takes an integer mode and an
 * optional Bundle whose "SafePassApiAction" string picks the page. login(Activity) does not run at
 * once: it waits for the SDK's inner init callback.
 */
package com.ixriza.sdk.entry;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.ixriza.sdk.callback.account.OnSafePassAPIResultListener;
import com.ixriza.sdk.component.daemon.IxriZaDaemonUtil;
import com.ixriza.sdk.component.daemon.SDKDaemonCallback;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.config.SDKConfigManager;
import com.ixriza.sdk.core.provider.AccountProvider;
import com.ixriza.sdk.core.util.CheckUtil;
import com.ixriza.sdk.entry.activity.UserActivityManager;
import com.ixriza.sdk.entry.callback.SdkInitCallback;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.DeviceManager;
import com.ixriza.sdk.user.base.LoginManager;
import com.ixriza.sdk.user.base.OnUserApiCallbackListener;
import com.ixriza.sdk.user.base.OnUserCallbackListener;
import com.ixriza.sdk.user.base.IxriZaAccountPlatform;
import com.ixriza.sdk.user.base.PersonalInfoApiManager;
import com.ixriza.sdk.user.base.SilentLoginManager;
import com.ixriza.sdk.user.base.UserCallbackManager;
import com.ixriza.sdk.user.base.UserEventReportManager;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.model.IxriZaBindPlatform;
import com.ixriza.sdk.user.base.model.IxriZaUserInfo;
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager;
import com.ixriza.sdk.user.base.util.RouteUtil;
import kotlin.Unit;
import com.ixriza.sdk.user.google.OnGoogleBindListener;
import com.ixriza.sdk.user.google.OnGoogleLoginListener;
import com.ixriza.sdk.user.hikitsugi.HikitsugiManager;

import java.util.HashMap;
import java.util.Map;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public class IxriZaAccount {

    /**
     * 无效参数
     */
    public static final int INVALID_PARAMS = 1;

    /**
     * 业务错误
     */
    public static final int BUSINESS_ERROR = 2;

    /**
     * 网络错误
     */
    public static final int NETWORK_ERROR = 3;

    /**
     * 设置账号回调监听
     *
     * @param listener
     */
    public static void setOnUserCallbackListener(final OnUserCallbackListener listener) {
        // Only stores the listener in the UserCallbackManager singleton, with no init check, so it
        // can be set before the SDK finishes initializing.
        UserCallbackManager.getInstance().setOnUserCallbackListener(listener);
    }

    /**
     * 判断当前登录账号是否为已绑定的正式账号
     *
     * @return 账号是否已绑定
     */
    public static boolean isAccountBound() {
        // Precondition check shared by nearly every entry point in this class; the listener
        // setters, login and isGoogleVideoRecorderSupported skip it.
        CheckUtil.mustCallAfterSdkFullyInitialize();
        AccountInfo account = AccountManager.getInstance().getLoginedAccount();
        // Returns false when no account is logged in as well as when the logged-in account is not
        // a normal (bound) user.
        return account != null && account.isNormalUser();
    }

    /**
     * 游客登录
     *
     * @param activity
     * @param userCallbackListener
     */
    public static void visitorLogin(final Activity activity, @Nullable OnUserApiCallbackListener userCallbackListener) {
        CheckUtil.mustCallAfterSdkFullyInitialize();
        // The actual visitor login is posted through executeOnMainThread with the same activity,
        // so callers may invoke this from any thread; the listener is nullable and passed on
        // unchanged.
        AppUtil.executeOnMainThread(activity, () -> SilentLoginManager.getInstance().visitorLogin(activity, userCallbackListener));
    }

    /**
     * 游客注册
     *
     * @param activity
     * @param userCallbackListener
     */
    public static void visitorRegister(final Activity activity, @Nullable OnUserApiCallbackListener userCallbackListener) {
        CheckUtil.mustCallAfterSdkFullyInitialize();
        // Same threading as visitorLogin, but calls SilentLoginManager.visitorRegister.
        AppUtil.executeOnMainThread(activity, () -> SilentLoginManager.getInstance().visitorRegister(activity, userCallbackListener));
    }

    /**
     * 登录到对应的渠道
     *
     * @param activity
     * @param channelType 渠道类型
     * @param extra       参数
     */
    public static void loginWithChannel(Activity activity, String channelType, @Nullable String extra) {
        CheckUtil.mustCallAfterSdkFullyInitialize();
        // Unlike the visitor methods, this one is not wrapped in executeOnMainThread and runs on
        // the caller's thread; channelType and extra go to LoginManager unchanged.
        LoginManager.getInstance().loginWithChannel(activity, channelType, extra);
    }


    /**
     * 获取个人信息
     *
     * @param activity                  上下文
     * @param callback（Boolean success，String jsonString ,Unit result）回调
     */
    public static void getPersonalInfo(final Activity activity, Function2<Boolean, String, Unit> callback) {
        CheckUtil.mustCallAfterSdkFullyInitialize();
        // A null activity returns here without invoking the callback, so the caller gets no result
        // at all in that case.
        if (activity == null) {
            return;
        }
        // The request carries one entry, the current user id from AccountManager under "userid";
        // the async manager reports success and a JSON string through the Function2 callback.
        HashMap params = new HashMap<>();
        params.put("userid", AccountManager.getInstance().getUserId());
        PersonalInfoApiManager.INSTANCE.asyncPersonalInfo(activity, params, callback);
    }


    /**
     * 显示切换账号界面
     *
     * @param activity
     */
    public static void showSwitchAccountView(Activity activity) {
        CheckUtil.mustCallAfterSdkFullyInitialize();
        if (activity == null) {
            return;
        }
        // Mode 1 is used only when an account is logged in; otherwise a short toast is shown and
        // no screen opens. The other account screens below follow the same guard.
        if (AccountManager.getInstance().getLoginedAccount() != null) {
            UserActivityManager.skipToSelectAccountTypeActivity(activity, 1, null);
        } else {
            ToastUtil.showToastShort(activity, R.string.sdk_failed_to_retrieve_data_tooltip);
        }
    }

    public static void showStartNewGameView(Activity activity) {
        CheckUtil.mustCallAfterSdkFullyInitialize();
        if (activity == null) {
            return;
        }
        if (AccountManager.getInstance().getLoginedAccount() != null) {
            // Same guard as showSwitchAccountView, but opens the account-type screen in mode 2.
            UserActivityManager.skipToSelectAccountTypeActivity(activity, 2, null);
        } else {
            ToastUtil.showToastShort(activity, R.string.sdk_failed_to_retrieve_data_tooltip);
        }
    }

    /**
     * Unlike most methods here, this one has no account check, because the dialog is meant for an
     * account that no longer exists.
     */
    public static void showAccountDeletedHintDialog(Activity activity) {
        // 确保SDK已经初始化完成
        CheckUtil.mustCallAfterSdkFullyInitialize();

        if (activity == null) {
            return;
        }
        try {
            AccountProvider.showAccountDeletedHintDialog(activity);
        } catch (Throwable throwable) {
            LogUtil.e(Log.getStackTraceString(throwable));
            IxriZaLogger.logError("common", throwable);
            UserActivityManager.skipToThirdPartyLoginActivity(activity, false);
        }
    }

    /**
     * 显示个人中心界面
     *
     * @param activity
     */
    public static void showUserCenter(Activity activity) {
        // 确保SDK已经初始化完成
        CheckUtil.mustCallAfterSdkFullyInitialize();
        if (activity == null) {
            return;
        }
        // The user center opens its own activity directly instead of going through the
        // account-type screen with a mode.
        if (AccountManager.getInstance().getLoginedAccount() != null) {
            UserActivityManager.skipToUserCenterActivity(activity);
        } else {
            ToastUtil.showToastShort(activity, R.string.sdk_failed_to_retrieve_data_tooltip);
        }
    }

    /**
     * 显示绑定账号界面
     *
     * @param activity
     */
    public static void showBindAccountView(Activity activity) {
        CheckUtil.mustCallAfterSdkFullyInitialize();
        if (activity == null) {
            return;
        }
        if (AccountManager.getInstance().getLoginedAccount() != null) {
            // Binding goes through the same account-type screen, in mode 3.
            UserActivityManager.skipToSelectAccountTypeActivity(activity, 3, null);
        } else {
            ToastUtil.showToastShort(activity, R.string.sdk_failed_to_retrieve_data_tooltip);
        }
    }

    /**
     * 使用第三方平台登录
     *
     * @param activity
     * @param platformType
     * @param userCallbackListener
     */
    public static void loginWithPlatform(final Activity activity, @IxriZaAccountPlatform int platformType, OnUserApiCallbackListener userCallbackListener) {
        CheckUtil.mustCallAfterSdkFullyInitialize();
        // Dispatch runs inside the main-thread block. Values 2, 5, 10, 11, 3 and 4 go to the
        // Facebook, Twitter, Google, Huawei, Wechat and QQ helpers. Any other value does nothing,
        // and the listener is never called.
        AppUtil.executeOnMainThread(activity, () -> {
            if (platformType == 2) {
                FacebookAccountHelper.login(activity, userCallbackListener);
            } else if (platformType == 5) {
                TwitterAccountHelper.login(activity, userCallbackListener);
            } else if (platformType == 10) {
                GoogleAccountHelper.login(activity, userCallbackListener);
            } else if (platformType == 11) {
                HuaweiAccountHelper.login(activity, userCallbackListener);
            } else if (platformType == 3) {
                WechatAccountHelper.login(activity, userCallbackListener);
            } else if (platformType == 4) {
                QQAccountHelper.login(activity, userCallbackListener);
            }
        });

    }

    /**
     * 绑定第三方平台
     *
     * @param activity
     * @param platformType
     * @param userCallbackListener
     */
    public static void bindWithPlatform(final Activity activity, @IxriZaAccountPlatform int platformType, OnUserApiCallbackListener userCallbackListener) {
        CheckUtil.mustCallAfterSdkFullyInitialize();
        // Same value-to-helper mapping as loginWithPlatform, but each helper's bind method is
        // called instead of login. Unknown values are ignored silently.
        AppUtil.executeOnMainThread(activity, () -> {
            if (platformType == 2) {
                FacebookAccountHelper.bind(activity, userCallbackListener);
            } else if (platformType == 5) {
                TwitterAccountHelper.bind(activity, userCallbackListener);
            } else if (platformType == 10) {
                GoogleAccountHelper.bind(activity, userCallbackListener);
            } else if (platformType == 11) {
                HuaweiAccountHelper.bind(activity, userCallbackListener);
            } else if (platformType == 3) {
                WechatAccountHelper.bind(activity, userCallbackListener);
            } else if (platformType == 4) {
                QQAccountHelper.bind(activity, userCallbackListener);
            }
        });


    }

    /**
     * GOOGLE的登录回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public static void onGoogleLoginResult(int requestCode, int resultCode, Intent data) {
        CheckUtil.mustCallAfterSdkFullyInitialize();
        // Forwards only to the Google helper, unlike onActivityResult, which fans out to several
        // helpers.
        GoogleAccountHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 设置Google登录监听
     *
     * @param getGoogleLoginListener
     */
    public static void setOnGoogleLoginListener(OnGoogleLoginListener getGoogleLoginListener) {
        // No init check here either, so the listener can be registered before login starts.
        GoogleAccountHelper.setOnGoogleLoginListener(getGoogleLoginListener);
    }

    /**
     * 设置Google绑定监听
     *
     * @param getGoogleBindListener
     */
    public static void setOnGoogleBindListener(OnGoogleBindListener getGoogleBindListener) {
        GoogleAccountHelper.setOnGoogleBindListener(getGoogleBindListener);
    }

    /**
     * 将onActivityResult转发给第三方登录
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public static void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        CheckUtil.mustCallAfterSdkFullyInitialize();
        try {
            // Forwarding happens only when the game activity is a FragmentActivity. The same three
            // arguments go to the Facebook, Google, Huawei and Twitter helpers with no filtering
            // by request code; the Wechat and QQ helpers are not called.
            Activity activity = IxriZaCore.getGameActivity();
            if (activity instanceof FragmentActivity) {
                FacebookAccountHelper.onActivityResult(requestCode, resultCode, data);
                GoogleAccountHelper.onActivityResult(requestCode, resultCode, data);
                HuaweiAccountHelper.onActivityResult(requestCode, resultCode, data);
                TwitterAccountHelper.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Throwable throwable) {
            LogUtil.e(Log.getStackTraceString(throwable));
        }

    }

    /**
     * 显示绑定手机号界面
     *
     * @param activity
     */
    public static void showUserCenterMobileBindView(Activity activity) {
        // 确保SDK已经初始化完成
        CheckUtil.mustCallAfterSdkFullyInitialize();

        if (activity == null) {
            return;
        }

        AccountInfo account = AccountManager.getInstance().getLoginedAccount();

        // The orientation is read from the passed activity's current configuration. It matters
        // only for accounts that already have an email bound.
        boolean isLandscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        Bundle bundle = new Bundle();
        if (account == null) {
            ToastUtil.showToastShort(activity, R.string.sdk_failed_to_retrieve_data_tooltip);
        } else {
            // With an email bound, the action is "settingMobileBind": landscape uses mode 4 and
            // portrait uses mode 5. Without one, the action is "mobileBind" and mode 4 is used in
            // both orientations.
            if (account.hasBoundEmail()) {
                if (isLandscape) {
                    bundle.putString("SafePassApiAction", "settingMobileBind");
                    UserActivityManager.skipToSelectAccountTypeActivity(activity, 4, bundle);
                } else {
                    bundle.putString("SafePassApiAction", "settingMobileBind");
                    UserActivityManager.skipToSelectAccountTypeActivity(activity, 5, bundle);
                }
            } else {
                bundle.putString("SafePassApiAction", "mobileBind");
                UserActivityManager.skipToSelectAccountTypeActivity(activity, 4, bundle);
            }
        }
    }

    /**
     * 显示个人中心信息界面
     *
     * @param activity Context
     */
    public static void showUserCenterPersonalInfoView(Activity activity) {
        CheckUtil.mustCallAfterSdkFullyInitialize();
        if (activity == null) {
            return;
        }
        AccountInfo account = AccountManager.getInstance().getLoginedAccount();
        if (account != null) {
            // Branch order sets priority. An account with an email or mobile bound gets
            // "personalFragment" even if it also has third-party bindings. Only accounts with
            // third-party bindings alone get "userCenterShowToast", and accounts with nothing
            // bound get "userCenterShowDialog". All three use mode 4.
            if (account.hasBoundEmail() || account.hasBoundMobile()) {
                Bundle bundle = new Bundle();
                bundle.putString("SafePassApiAction", "personalFragment");
                UserActivityManager.skipToSelectAccountTypeActivity(activity, 4, bundle);
            } else if (account.hasBoundAnyThirdParty()) {
                Bundle bundle = new Bundle();
                bundle.putString("SafePassApiAction", "userCenterShowToast");
                UserActivityManager.skipToSelectAccountTypeActivity(activity, 4, bundle);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("SafePassApiAction", "userCenterShowDialog");
                UserActivityManager.skipToSelectAccountTypeActivity(activity, 4, bundle);
            }
        } else {
            ToastUtil.showToastShort(activity, R.string.sdk_failed_to_retrieve_data_tooltip);
        }
    }

    /**
     * 静默登录入口
     *
     * @param activity 上下文Activity
     */
    public static void loginForClient(final Activity activity) {
        CheckUtil.mustCallAfterSdkFullyInitialize();
        // The silent-login flow from SilentLoginManager, posted to the main thread. It does not
        // wait for the init callback the way login(Activity) does.
        AppUtil.executeOnMainThread(activity, () -> SilentLoginManager.getInstance().login(activity));
    }

    /**
     * 登录入口，checkEmulator为true时先检测模拟器，检测回调为true后再登录
     *
     * @param activity       上下文Activity
     * @param checkEmulator 是否先检测模拟器
     */
    public static void login(final Activity activity, boolean checkEmulator) {
        if (checkEmulator) {
            // The emulator check replies asynchronously. Login continues only when it reports
            // true; on false nothing more happens. The Kotlin Function1 must return Unit, and
            // returning null satisfies that from Java.
            DeviceManager.checkEmulator(activity, new Function1<Boolean, Unit>() {
                @Override
                public Unit invoke(Boolean passed) {
                    if (passed) {
                        IxriZaAccount.login(activity);
                    }
                    return null;
                }
            });
        } else {
            login(activity);
        }
    }

    /**
     * 登录入口，SDK初始化完成后执行登录
     *
     * @param activity 上下文Activity
     */
    public static void login(final Activity activity) {
        if (activity == null) {
            return;
        }
        // This only logs when basic init is not done yet; in both cases the flow goes on to
        // register the init callback below.
        if (!OneMTSDK.isBasicallyInitialized()) {
            LogUtil.d("SDK未初始化完成，挂起登录接口");
        }
        // Login is deferred into the init callback, registered on the main thread. onComplete
        // first unregisters this same callback instance, so the registration is removed after its
        // first completion.
        AppUtil.executeOnMainThread(activity, () -> OneMTSDK.registerSdkInnerInitCallback(new SdkInitCallback() {
            @Override
            public void onComplete() {
                OneMTSDK.unRegisterSdkInnerInitCallback(this);
                LogUtil.d("SDK初始化完成，恢复登录接口调用");
                try {
                    // The daemon result is reported as an event with a single "result" entry. The
                    // map is sized at capacity 2 with load factor 1, so one entry fits without
                    // resizing. Any throw from the daemon call is logged and login still
                    // continues.
                    IxriZaDaemonUtil.execDaemonOneTime(new SDKDaemonCallback() {
                        @Override
                        public void onResult(int code, String result) {
                            Map<String, String> params = new HashMap<>(2, 1);
                            params.put("result", result);
                            IxriZaReport.reportEvent("1110001", params);
                        }
                    });
                } catch (Throwable throwable) {
                    IxriZaLogger.logError("common", throwable);
                }
                // When the CN auth module is integrated, LoginManager always handles login.
                // Otherwise the last login type decides. An empty value (first install) or
                // "hikitsugi" tries HikitsugiManager first, and any other value goes straight to
                // LoginManager.
                if (SDKConfigManager.hasAuthCNIntegrated()) {
                    LoginManager.getInstance().login(activity);
                } else {
                    // 无SDKAuth时
                    String lastLoginType = LoginManager.getInstance().getLastLoginType();
                    if (TextUtils.isEmpty(lastLoginType)) {
                        //首次安装
                        try {
                            // If the Hikitsugi login throws anything, for example because that
                            // module is not present, it falls back to the normal LoginManager
                            // login.
                            HikitsugiManager.getInstance().login(activity);
                        } catch (Throwable e) {
                            LoginManager.getInstance().login(activity);
                        }
                    } else if ("hikitsugi".equals(lastLoginType)) {
                        try {
                            //非首次安装，是继承用户
                            HikitsugiManager.getInstance().login(activity);
                        } catch (Throwable e) {
                            LoginManager.getInstance().login(activity);
                        }
                    } else {
                        LoginManager.getInstance().login(activity);
                    }
                }
            }
        }));
    }

    /**
     * 获取用户已绑定信息
     *
     * @param type IxriZaAccountPlatform
     * @return
     */
    public static IxriZaBindPlatform getUserBindPlatformInfo(@IxriZaAccountPlatform int type) {
        CheckUtil.mustCallAfterSdkFullyInitialize();
        // The type argument is one of the IxriZaAccountPlatform int values, the same kind of
        // values that loginWithPlatform dispatches on.
        return AccountManager.getInstance().getUserBindPlatformInfo(type);
    }

    /**
     * 获取用户当前的基本信息
     *
     * @return
     */
    public static IxriZaUserInfo getUserInfo() {
        CheckUtil.mustCallAfterSdkFullyInitialize();
        return AccountManager.getInstance().getIxriZaUserInfo();
    }

    /**
     * Platforms that getUserBindStatus can be asked about. HIKITSUGI and EMAIL have no
     * platform-type counterpart in loginWithPlatform.
     */
    public enum IxriZaUserPlatform {
        EMAIL,
        GOOGLE,
        FACEBOOK,
        INSTAGRAM,
        WECHAT,
        QQ,
        TWITTER,
        HIKITSUGI,
        MOBILE,
        HUAWEI;

        IxriZaUserPlatform() {
        }
    }

    /**
     * 获取当前用户在对应平台的绑定状态
     *
     * @param ixriZaUserPlatform 需要判定的类型
     * @return
     */
    public static boolean getUserBindStatus(IxriZaUserPlatform ixriZaUserPlatform) {
        CheckUtil.mustCallAfterSdkFullyInitialize();
        // A null platform or a missing logged-in account both return false, so false does not tell
        // "not bound" apart from "no user".
        if (ixriZaUserPlatform == null) {
            return false;
        }
        AccountInfo account = AccountManager.getInstance().getLoginedAccount();
        if (account == null) {
            return false;
        }
        // Each platform is treated as bound when its stored name field is non-empty; EMAIL uses
        // the account name and MOBILE uses the mobile number. For example, an account with a
        // non-empty Google name and an empty Facebook name returns true for GOOGLE and false for
        // FACEBOOK. HIKITSUGI has no branch and falls through to false.
        if (ixriZaUserPlatform == IxriZaUserPlatform.EMAIL) {
            return !TextUtils.isEmpty(account.getName());
        } else if (ixriZaUserPlatform == IxriZaUserPlatform.FACEBOOK) {
            return !TextUtils.isEmpty(account.getFacebookName());
        } else if (ixriZaUserPlatform == IxriZaUserPlatform.GOOGLE) {
            return !TextUtils.isEmpty(account.getGoogleName());
        } else if (ixriZaUserPlatform == IxriZaUserPlatform.INSTAGRAM) {
            return !TextUtils.isEmpty(account.getInstagramName());
        } else if (ixriZaUserPlatform == IxriZaUserPlatform.QQ) {
            return !TextUtils.isEmpty(account.getQqName());
        } else if (ixriZaUserPlatform == IxriZaUserPlatform.WECHAT) {
            return !TextUtils.isEmpty(account.getWechatName());
        } else if (ixriZaUserPlatform == IxriZaUserPlatform.TWITTER) {
            return !TextUtils.isEmpty(account.getTwitterName());
        } else if (ixriZaUserPlatform == IxriZaUserPlatform.MOBILE) {
            return !TextUtils.isEmpty(account.getMobile());
        } else if (ixriZaUserPlatform == IxriZaUserPlatform.HUAWEI) {
            return !TextUtils.isEmpty(account.getHuaWeiName());
        }

        return false;
    }

    /**
     * 显示安全密码设置界面
     *
     * @param activity
     */
    public static void showSafePasswordSettingView(Activity activity) {
        CheckUtil.mustCallAfterSdkFullyInitialize();
        if (activity == null) {
            return;
        }
        // The account check and the orientation read both run inside the main-thread block, so
        // they see the state at the time the block runs rather than at call time.
        AppUtil.executeOnMainThread(activity, () -> {
            try {
                if (AccountManager.getInstance().getLoginedAccount() == null) {
                    ToastUtil.showToastShort(activity, R.string.sdk_failed_to_retrieve_data_tooltip);
                    return;
                }

                boolean isLandscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                // Landscape passes "landscapeShowSettingView" to mode 4 and sends no usage report
                // from here. Portrait first generates a new flow id, then reports usage under the
                // method name, then opens mode 5 with no bundle.
                if (isLandscape) {
                    Bundle bundle = new Bundle();
                    bundle.putString("SafePassApiAction", "landscapeShowSettingView");
                    UserActivityManager.skipToSelectAccountTypeActivity(activity, 4, bundle);
                } else {
                    UserEventReportManager.getInstance().genFlowId();
                    UserEventReportManager.getInstance().reportSafePasswordAPIUsage("showSafePasswordSettingView", null);
                    UserActivityManager.skipToSelectAccountTypeActivity(activity, 5, null);
                }
            } catch (Throwable throwable) {
                LogUtil.e(Log.getStackTraceString(throwable));
            }
        });
    }

    /**
     * 显示忘记安全密码界面
     *
     * @param activity
     */
    public static void showForgotSafePasswordView(Activity activity) {
        CheckUtil.mustCallAfterSdkFullyInitialize();
        if (activity == null) {
            return;
        }
        AppUtil.executeOnMainThread(activity, () -> {
            try {
                if (AccountManager.getInstance().getLoginedAccount() == null) {
                    ToastUtil.showToastShort(activity, R.string.sdk_failed_to_retrieve_data_tooltip);
                    return;
                }

                // optType records which verified recovery channels exist. Both gives
                // "email_mobile", only email gives "email", only mobile gives "mobile", and
                // neither leaves "none".
                boolean isSupportEmail = AccountManager.getInstance().supportEmailAndVerified();
                boolean isSupportMobile = AccountManager.getInstance().supportMobileAndVerified();
                String optType = "none";
                if (isSupportEmail && isSupportMobile) {
                    optType = "email_mobile";
                } else if (isSupportEmail) {
                    optType = "email";
                } else if (isSupportMobile) {
                    optType = "mobile";
                }

                boolean isLandscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                // Landscape always uses mode 4 and carries optType in the bundle under
                // "reportOpttype", so the report is sent from the opened screen rather than here.
                if (isLandscape) {
                    Bundle bundle = new Bundle();
                    bundle.putString("SafePassApiAction", "landscapeShowForgotSafePassView");
                    bundle.putString("reportOpttype", optType);
                    UserActivityManager.skipToSelectAccountTypeActivity(activity, 4, bundle);
                } else {
                    UserEventReportManager.getInstance().genFlowId();
                    UserEventReportManager.getInstance().reportSafePasswordAPIUsage("showForgotSafePasswordView", optType);
                    // In portrait, "email" opens mode 7 and "mobile" opens mode 8. "email_mobile"
                    // and "none" both fall to mode 6 with the "portraitShowForgotSafePassView"
                    // action. For example, an account with only a verified mobile reports "mobile"
                    // and lands on mode 8.
                    if (TextUtils.equals(optType, "email")) {
                        UserActivityManager.skipToSelectAccountTypeActivity(activity, 7, null);
                    } else if (TextUtils.equals(optType, "mobile")) {
                        UserActivityManager.skipToSelectAccountTypeActivity(activity, 8, null);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("SafePassApiAction", "portraitShowForgotSafePassView");
                        UserActivityManager.skipToSelectAccountTypeActivity(activity, 6, bundle);
                    }
                }
            } catch (Throwable throwable) {
                LogUtil.e(Log.getStackTraceString(throwable));
            }
        });
    }

    /**
     * 检测安全密码是否可用
     *
     * @param password
     * @param onSafePassAPIResultListener
     */
    public static void checkSafePassword(String password, OnSafePassAPIResultListener onSafePassAPIResultListener) {
        CheckUtil.mustCallAfterSdkFullyInitialize();
        // Without a listener there is no way to return a result, so the call is dropped before any
        // validation or reporting.
        if (onSafePassAPIResultListener == null) {
            return;
        }
        try {
            // A null or empty password is rejected locally with success=false and errorCode
            // "INVALID_PARAM". It is not reported as API usage and never reaches
            // SecurityPwdManager.
            if (password == null || password.isEmpty()) {
                Map<String, Object> resultMap = new HashMap<>();
                resultMap.put("errorCode", "INVALID_PARAM");
                onSafePassAPIResultListener.OnSafePassAPIResult(false, resultMap);
                return;
            }
            UserEventReportManager.getInstance().reportSafePasswordAPIUsage("checkSafePassword", null);
            SecurityPwdManager.getInstance().checkSafePassword(password, onSafePassAPIResultListener);
        } catch (Throwable throwable) {
            LogUtil.e(Log.getStackTraceString(throwable));
        }
    }

    /**
     * 获取当前用户是否设置安全密码
     *
     * @param onSafePassAPIResultListener
     */
    public static void getSafePasswordStatus(OnSafePassAPIResultListener onSafePassAPIResultListener) {
        CheckUtil.mustCallAfterSdkFullyInitialize();
        if (onSafePassAPIResultListener == null) {
            return;
        }
        try {
            // Usage is reported before the status query is issued, so a report is sent even when
            // the query later fails.
            UserEventReportManager.getInstance().reportSafePasswordAPIUsage("getSafePasswordStatus", null);
            SecurityPwdManager.getInstance().getSafePasswordStatus(onSafePassAPIResultListener);
        } catch (Throwable throwable) {
            LogUtil.e(Log.getStackTraceString(throwable));
        }
    }

    /**
     * 显示Google成就页面
     */
    public static void viewGoogleAchievementInfo() {
        CheckUtil.mustCallAfterSdkFullyInitialize();
        // All Google achievement and overlay calls below are thin pass-throughs to
        // GoogleAccountHelper, each behind the init check.
        GoogleAccountHelper.viewAchievementInfo();
    }

    /**
     * 解锁Google非增量成就
     */
    public static void unlockGoogleAchievement(String achievementId) {
        CheckUtil.mustCallAfterSdkFullyInitialize();
        // Used for non-incremental achievements; incremental ones go through
        // incrementGoogleAchievement with a step count.
        GoogleAccountHelper.unlockAchievement(achievementId);
    }

    /**
     * 解锁Google增量成就
     */
    public static void incrementGoogleAchievement(String achievementId, int stepsToIncrement) {
        CheckUtil.mustCallAfterSdkFullyInitialize();
        // stepsToIncrement is passed to the helper unchanged, with no range check here.
        GoogleAccountHelper.incrementAchievement(achievementId, stepsToIncrement);
    }

    /**
     * 判断Google成就是否可解锁
     */
    public static boolean isGoogleAchievementUnlockable() {
        CheckUtil.mustCallAfterSdkFullyInitialize();
        return GoogleAccountHelper.isAchievementUnlockable();
    }

    /**
     * 显示 Google 录屏叠加层
     */
    public static void showGoogleVideoOverlay() {
        CheckUtil.mustCallAfterSdkFullyInitialize();
        GoogleAccountHelper.showVideoOverlay();
    }

    /**
     * 显示继承管理界面
     *
     * @param activity
     * @param mOpenScenes 开启继承界面的场景
     */
    public static void showHikitsugiManageView(FragmentActivity activity, int mOpenScenes) {
        CheckUtil.mustCallAfterSdkFullyInitialize();
        try {
            // The open-scenes value travels in the bundle under "hikitsugi_open_scenes" to the
            // "hikitsugi_manage" route. The activity is not null-checked, but any throw, including
            // one caused by a null activity, is caught and logged.
            Bundle bundle = new Bundle();
            bundle.putInt("hikitsugi_open_scenes", mOpenScenes);
            RouteUtil.open(activity, "hikitsugi_manage", bundle, true);
        } catch (Throwable throwable) {
            LogUtil.e(Log.getStackTraceString(throwable));
        }
    }

    /**
     * 判断设备是否支持 Google 录屏
     */
    public static boolean isGoogleVideoRecorderSupported() {
        // Depends only on the OS version, not on SDK state, so no init check is done. It returns
        // true only below Android 13 (API 33, TIRAMISU); for example it is true on API 32 and
        // false on API 33 and above.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU;
    }
}
