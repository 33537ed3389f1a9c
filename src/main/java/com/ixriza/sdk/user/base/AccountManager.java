package com.ixriza.sdk.user.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.util.GsonUtil;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.model.IxriZaBindPlatform;
import com.ixriza.sdk.user.base.model.IxriZaUserInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The logged-in account. The last one logged in, with its session and login type, is kept on
 * disk so the next start can log it in again.
 */
public class AccountManager {

    public interface OnAccountInfoChangedListener {
        void onAccountInfoChanged(AccountInfo info);
    }

    private static final String PREFS = "IxriZaAccount";
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_LOGIN_TYPE = "lastLoginType";
    private static final String KEY_V3_LOGIN_BUSINESS_ERROR = "v3LoginBusinessError";

    private static final AccountManager INSTANCE = new AccountManager();

    private final List<OnAccountInfoChangedListener> listeners = new CopyOnWriteArrayList<>();

    private volatile AccountInfo loginedAccount;

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return IxriZaCore.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The account logged in during this run, or null. */
    public AccountInfo getLoginedAccount() {
        return loginedAccount;
    }

    /** The last account logged in on this device (kept across runs), or null. */
    public AccountInfo getAccountFromSp() {
        return AccountInfo.parseAccountInfo(prefs().getString(KEY_ACCOUNT, null));
    }

    public String getUserId() {
        AccountInfo account = loginedAccount;
        return account == null ? "" : account.getUserId();
    }

    /** The session this client holds: the logged-in one, else the one kept from the last run. */
    public String getSessionId() {
        AccountInfo account = loginedAccount != null ? loginedAccount : getAccountFromSp();
        return account == null ? null : account.getSessionId();
    }

    public String getLastLoginType() {
        return prefs().getString(KEY_LOGIN_TYPE, "");
    }

    /** Makes the account the logged-in one, keeps it on disk and tells the listeners. */
    public AccountInfo updateAccount(AccountInfo info) {
        loginedAccount = info;
        prefs().edit().putString(KEY_ACCOUNT, GsonUtil.toJsonStr(info)).apply();
        for (OnAccountInfoChangedListener listener : listeners) {
            listener.onAccountInfoChanged(info);
        }
        return info;
    }

    /** A login ended well: the account becomes the logged-in one under that login type. */
    public IxriZaUserInfo login(AccountInfo info, String loginType) {
        if (!TextUtils.isEmpty(loginType)) {
            prefs().edit().putString(KEY_LOGIN_TYPE, loginType).apply();
        }
        updateAccount(info);
        return getIxriZaUserInfo();
    }

    /** Forgets the logged-in account and the kept session (e.g. the backend refused it). */
    public void clearAccount() {
        loginedAccount = null;
        prefs().edit().remove(KEY_ACCOUNT).apply();
        for (OnAccountInfoChangedListener listener : listeners) {
            listener.onAccountInfoChanged(null);
        }
    }

    public IxriZaUserInfo getIxriZaUserInfo() {
        AccountInfo account = loginedAccount;
        return account == null ? null : new IxriZaUserInfo(account, getLastLoginType());
    }

    public IxriZaBindPlatform getUserBindPlatformInfo(@IxriZaAccountPlatform int type) {
        AccountInfo account = loginedAccount;
        return account == null ? null : account.getBindPlatform(type);
    }

    public boolean supportEmailAndVerified() {
        AccountInfo account = loginedAccount;
        return account != null && account.hasBoundEmail() && account.isEmailVerified();
    }

    /** Keeps that the backend refused the account's login for a business reason (e.g. the account was deleted). */
    public void saveV3LoginBusinessError(boolean error) {
        prefs().edit().putBoolean(KEY_V3_LOGIN_BUSINESS_ERROR, error).apply();
    }

    public boolean supportEmailAndBind() {
        AccountInfo account = loginedAccount;
        return account != null && account.hasBoundEmail();
    }

    public boolean supportMobileAndVerified() {
        AccountInfo account = loginedAccount;
        return account != null && account.hasBoundMobile() && account.isMobileVerified();
    }

    public void registerAccountInfoChangedListener(OnAccountInfoChangedListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterAccountInfoChangedListener(OnAccountInfoChangedListener listener) {
        listeners.remove(listener);
    }
}
