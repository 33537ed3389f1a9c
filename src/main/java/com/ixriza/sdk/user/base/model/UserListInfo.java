package com.ixriza.sdk.user.base.model;

/**
 * An account that logged in on this device before, as the login screens list it.
 */
public class UserListInfo {

    public String userid;
    public String name;
    public String mobile;
    public String encryptMobile;
    public String regionCode;

    public String getUserid() {
        return userid;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEncryptMobile() {
        return encryptMobile;
    }

    public String getRegionCode() {
        return regionCode;
    }
}
