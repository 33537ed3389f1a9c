/*
 * Holds the logged-in account read from the backend's JSON and answers questions about it.
 * parseAccountInfo is the way in: it turns a JSON string into an instance through GsonUtil and
 * drops any result that has no user id. Each per-platform name getter goes through
 * getBindPlatform, which scans the binding list. The bound-email, bound-mobile and
 * bound-third-party checks together make up isNormalUser.
 */
package com.ixriza.sdk.user.base.model;

import android.text.TextUtils;

import com.ixriza.sdk.core.util.GsonUtil;
import com.ixriza.sdk.user.base.IxriZaAccountPlatform;

import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in account as the account backend answers it. The account name is its email
 * passport; third-party bindings come as a list of {@link IxriZaBindPlatform}.
 */
public class AccountInfo {

    /**
     * No setter or constructor in this class fills these fields, so they keep whatever the parse
     * in parseAccountInfo put in them.
     */
    private String userId;
    private String sessionId;
    /**
     * The email passport, which is the field hasBoundEmail tests rather than email.
     */
    private String name;
    private String email;
    private boolean emailVerified;
    private String mobile;
    private String encryptMobile;
    private String areaCode;
    private String regionCode;
    private boolean mobileVerified;
    /**
     * Read only by its getter; isNormalUser does not consult it, so an account with this set can
     * still count as a normal user.
     */
    private boolean isGuest;
    private boolean isShowRedHot;
    private List<IxriZaBindPlatform> bindPlatforms;

    /**
     * @return the account, or null when the JSON is not one (no user id)
     */
    public static AccountInfo parseAccountInfo(String json) {
        // Null or empty input returns null before any parse is tried.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        AccountInfo info = GsonUtil.fromJsonStr(json, AccountInfo.class);
        // A parse that yields no object and an object whose userId is missing or empty both come
        // back as null. For example, "{}" parses, but its userId is null, so the method returns
        // null.
        return info == null || TextUtils.isEmpty(info.userId) ? null : info;
    }

    public String getUserId() {
        return userId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEncryptMobile() {
        return encryptMobile;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public boolean isMobileVerified() {
        return mobileVerified;
    }

    public boolean isGuest() {
        return isGuest;
    }

    public boolean isShowRedHot() {
        return isShowRedHot;
    }

    public List<IxriZaBindPlatform> getBindPlatforms() {
        // Never returns null. A missing list becomes a fresh empty list, so callers can loop
        // without a check, but adding to that empty list does not change the account.
        return bindPlatforms == null ? new ArrayList<>() : bindPlatforms;
    }

    /** The binding of that platform, or null when it is not bound. */
    public IxriZaBindPlatform getBindPlatform(@IxriZaAccountPlatform int platformCode) {
        // Returns the first match. A second entry with the same platform code is never reached,
        // and null entries are skipped.
        for (IxriZaBindPlatform platform : getBindPlatforms()) {
            if (platform != null && platform.getPlatformCode() == platformCode) {
                return platform;
            }
        }
        return null;
    }

    private String bindName(int platformCode) {
        IxriZaBindPlatform platform = getBindPlatform(platformCode);
        // Returns null both when the platform has no binding and when its binding has no user
        // name.
        return platform == null ? null : platform.getUserName();
    }

    public String getFacebookName() {
        return bindName(IxriZaAccountPlatform.FACEBOOK);
    }

    public String getGoogleName() {
        return bindName(IxriZaAccountPlatform.GOOGLE);
    }

    public String getInstagramName() {
        return bindName(IxriZaAccountPlatform.INSTAGRAM);
    }

    public String getQqName() {
        return bindName(IxriZaAccountPlatform.QQ);
    }

    public String getWechatName() {
        return bindName(IxriZaAccountPlatform.WECHAT);
    }

    public String getTwitterName() {
        return bindName(IxriZaAccountPlatform.TWITTER);
    }

    public String getHuaWeiName() {
        return bindName(IxriZaAccountPlatform.HUAWEI);
    }

    public boolean hasBoundEmail() {
        return !TextUtils.isEmpty(name);
    }

    public boolean hasBoundMobile() {
        return !TextUtils.isEmpty(mobile);
    }

    public boolean hasBoundAnyThirdParty() {
        for (IxriZaBindPlatform platform : getBindPlatforms()) {
            // A binding counts only when its user name is non-empty; an entry with just a platform
            // code does not count.
            if (platform != null && !TextUtils.isEmpty(platform.getUserName())) {
                return true;
            }
        }
        return false;
    }

    /** A formal account: one with an email, a mobile or a third party bound, unlike a visitor. */
    public boolean isNormalUser() {
        // Example: a guest with an empty name and mobile, and a single Google binding whose
        // userName is "g1", returns true through the third-party check.
        return hasBoundEmail() || hasBoundMobile() || hasBoundAnyThirdParty();
    }
}
