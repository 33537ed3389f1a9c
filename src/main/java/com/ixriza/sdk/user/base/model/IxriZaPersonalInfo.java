/*
 * Holds the account's personal details from the backend, readable only through getters. Each
 * contact number is kept as a plain value next to an encrypted copy and a region code, and the
 * WhatsApp number also carries an area code.
 */
package com.ixriza.sdk.user.base.model;

/**
 * The account's personal info as the account backend keeps it.
 */
public class IxriZaPersonalInfo {

    /**
     * Nothing in this class sets these fields, so each getter returns null until something outside
     * it fills them.
     */
    private String userid;
    private String birthday;
    private String discord;
    private String line;
    private String whatsapp;
    private String encryptwhatsapp;
    private String waregioncode;
    private String waareacode;
    private String phone;
    private String encryptphone;
    private String regioncode;

    public String getUserid() {
        return userid;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getDiscord() {
        return discord;
    }

    public String getLine() {
        return line;
    }

    public String getWhatsapp() {
        return whatsapp;
    }

    public String getEncryptwhatsapp() {
        return encryptwhatsapp;
    }

    public String getWaregioncode() {
        return waregioncode;
    }

    public String getWaareacode() {
        return waareacode;
    }

    public String getPhone() {
        return phone;
    }

    public String getEncryptphone() {
        return encryptphone;
    }

    public String getRegioncode() {
        return regioncode;
    }
}
