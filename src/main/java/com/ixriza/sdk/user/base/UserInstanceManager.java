/*
 * Gives access to the security-password and event-report singletons and maps a platform name to a
 * login/bind handler. getUserInstance lowercases the name and, for each of six known names,
 * returns a new anonymous AbsThirdPartyUserInstance. That object's authorize step goes through
 * authorizeWith to the matching account helper. A null name or any other name yields null.
 */
package com.ixriza.sdk.user.base;

import android.app.Activity;

import com.ixriza.sdk.entry.FacebookAccountHelper;
import com.ixriza.sdk.entry.GoogleAccountHelper;
import com.ixriza.sdk.entry.HuaweiAccountHelper;
import com.ixriza.sdk.entry.QQAccountHelper;
import com.ixriza.sdk.entry.TwitterAccountHelper;
import com.ixriza.sdk.entry.WechatAccountHelper;
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager;

import java.util.Locale;

/**
 * The user center's managers, and the third-party platforms by name (the names of
 * LoginManager.loginWithChannel); an unknown name has none.
 */
public class UserInstanceManager {

    private static final UserInstanceManager INSTANCE = new UserInstanceManager();

    public static UserInstanceManager getInstance() {
        return INSTANCE;
    }

    public SecurityPwdManager getSecurityPwdManager() {
        return SecurityPwdManager.getInstance();
    }

    public UserEventReportManager getUserEventReportManager() {
        return UserEventReportManager.getInstance();
    }

    public AbsThirdPartyUserInstance getUserInstance(String platform) {
        // A null name becomes "", which falls to default. Locale.ROOT makes "GOOGLE" match the
        // same way on any device language.
        String name = platform == null ? "" : platform.toLowerCase(Locale.ROOT);
        switch (name) {
            case "facebook":
            case "google":
            case "twitter":
            case "huawei":
            case "wechat":
            case "qq":
                // A new object on each call; the lowercased name is passed to the superclass and
                // captured for authorize.
                return new AbsThirdPartyUserInstance(name) {
                    @Override
                    protected void authorize(Activity activity, boolean login, OnUserApiCallbackListener listener) {
                        authorizeWith(name, activity, login, listener);
                    }
                };
            default:
                return null;
        }
    }

    /**
     * Receives only names already filtered by getUserInstance, which is why "qq" can be handled
     * under default.
     */
    private static void authorizeWith(String platform, Activity activity, boolean login,
                                      OnUserApiCallbackListener listener) {
        // login true calls the helper's login, false its bind; the listener is passed on
        // unchanged.
        switch (platform) {
            case "facebook":
                if (login) FacebookAccountHelper.login(activity, listener); else FacebookAccountHelper.bind(activity, listener);
                break;
            case "google":
                if (login) GoogleAccountHelper.login(activity, listener); else GoogleAccountHelper.bind(activity, listener);
                break;
            case "twitter":
                if (login) TwitterAccountHelper.login(activity, listener); else TwitterAccountHelper.bind(activity, listener);
                break;
            case "huawei":
                if (login) HuaweiAccountHelper.login(activity, listener); else HuaweiAccountHelper.bind(activity, listener);
                break;
            case "wechat":
                if (login) WechatAccountHelper.login(activity, listener); else WechatAccountHelper.bind(activity, listener);
                break;
            default:
                if (login) QQAccountHelper.login(activity, listener); else QQAccountHelper.bind(activity, listener);
        }
    }
}
