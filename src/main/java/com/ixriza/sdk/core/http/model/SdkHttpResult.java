package com.ixriza.sdk.core.http.model;

/**
 * Envelope of every SDK backend answer. rspData holds the call's data, usually a URL-encoded
 * JSON string.
 */
public class SdkHttpResult {

    private boolean isSuccess;
    private Object rspData;
    private String rtnCode;
    private String rtnMsg;

    public boolean isSuccess() {
        return isSuccess;
    }

    public Object getRspData() {
        return rspData;
    }

    public String getRtnCode() {
        return rtnCode;
    }

    public String getRtnMsg() {
        return rtnMsg;
    }

    @Override
    public String toString() {
        return "SdkHttpResult{isSuccess=" + isSuccess + ", rtnCode='" + rtnCode + "', rtnMsg='" + rtnMsg
                + "', rspData=" + rspData + '}';
    }
}
