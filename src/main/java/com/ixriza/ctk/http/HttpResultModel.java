package com.ixriza.ctk.http;

/** The CTK backend's answer envelope: isSuccess, rtnCode, rtnMsg and rspData (URL-encoded JSON). */
public class HttpResultModel {

    public boolean isSuccess;
    public String rtnCode;
    public String rtnMsg;
    public String rspData;
}
