package com.ixriza.sdk.user.base.model;

/**
 * A country as the mobile number screens offer it: its calling code, region code, name, flag
 * icon and the pattern its mobile numbers follow. action tells a server update what to do with
 * the row.
 */
public class CountryMobileAreaCodeInfo {

    private String areaCode;
    private int hotFlag;
    private String icon;
    private String countryName;
    private String regex;
    private String regionCode;
    private String action;

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public int getHotFlag() {
        return hotFlag;
    }

    public void setHotFlag(int hotFlag) {
        this.hotFlag = hotFlag;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getRegex() {
        return regex;
    }

    public void setRegex(String regex) {
        this.regex = regex;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
