/*
 * Turns a Play Billing response code into report text made of the code and its constant's name.
 */
package com.ixriza.sdk.billing.internal.google;

import com.android.billingclient.api.BillingClient;

/** A Play Billing response code with its name, for reports. */
public final class ResponseCodeFormatter {

    /**
     * The cases are the library's compile-time constants, for example format(7) gives
     * 7:ITEM_ALREADY_OWNED. Any code not listed, such as 99, gives 99:UNKNOWN, so the number is
     * always kept.
     */
    public static String format(int code) {
        String name;
        switch (code) {
            case BillingClient.BillingResponseCode.OK: name = "OK"; break;
            case BillingClient.BillingResponseCode.USER_CANCELED: name = "USER_CANCELED"; break;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE: name = "SERVICE_UNAVAILABLE"; break;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE: name = "BILLING_UNAVAILABLE"; break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE: name = "ITEM_UNAVAILABLE"; break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR: name = "DEVELOPER_ERROR"; break;
            case BillingClient.BillingResponseCode.ERROR: name = "ERROR"; break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED: name = "ITEM_ALREADY_OWNED"; break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED: name = "ITEM_NOT_OWNED"; break;
            case BillingClient.BillingResponseCode.NETWORK_ERROR: name = "NETWORK_ERROR"; break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED: name = "SERVICE_DISCONNECTED"; break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED: name = "FEATURE_NOT_SUPPORTED"; break;
            default: name = "UNKNOWN";
        }
        return code + ":" + name;
    }
}
