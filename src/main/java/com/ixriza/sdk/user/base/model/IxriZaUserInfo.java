/*
 * Snapshot of the logged-in account that is handed to the game, built once from an AccountInfo and
 * the login type. Every field is final, so the snapshot does not follow later changes to the
 * account.
 */
package com.ixriza.sdk.user.base.model;

/**
 * What the game gets to know of the logged-in account.
 */
public class IxriZaUserInfo {

    private final String userId;
    private final String sessionId;
    private final String userName;
    private final String loginType;
    private final boolean isBound;

    /**
     * account must be non-null. isBound is taken from isNormalUser at this point and keeps that
     * value.
     */
    public IxriZaUserInfo(AccountInfo account, String loginType) {
        this.userId = account.getUserId();
        this.sessionId = account.getSessionId();
        this.userName = account.getName();
        this.loginType = loginType;
        this.isBound = account.isNormalUser();
    }

    public String getUserId() {
        return userId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getUserName() {
        return userName;
    }

    public String getLoginType() {
        return loginType;
    }

    public boolean isBound() {
        return isBound;
    }

    @Override
    public String toString() {
        // sessionId is left out of the printed text.
        return "IxriZaUserInfo{userId='" + userId + "', userName='" + userName + "', loginType='"
                + loginType + "', isBound=" + isBound + '}';
    }
}
