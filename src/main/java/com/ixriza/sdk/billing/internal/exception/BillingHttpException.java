package com.ixriza.sdk.billing.internal.exception;

/** A server check that failed and may be retried. */
public class BillingHttpException extends RuntimeException {

    public BillingHttpException(String message) {
        super(message);
    }
}
