package com.ixriza.sdk.billing.model;

/** The server check's answer: the order's status (see BillingConstants.StatusCode). */
public class BillingHttpResult {

    private int status = -1;

    public int getStatus() {
        return status;
    }
}
