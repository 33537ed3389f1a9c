package com.ixriza.sdk.callback.report.bean;

/**
 * The data platform a report instance sends to.
 */
public enum IxriZaDataPlatform {
    UNKNOWN,
    ADJUST,
    CTK
}
