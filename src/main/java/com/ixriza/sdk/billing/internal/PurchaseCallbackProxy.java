/*
 * Wraps the game's purchase callback for each billing flow, forwarding every call unchanged and
 * adding a one-argument onComplete that looks up the message for the code from PaymentHelper.
 */
package com.ixriza.sdk.billing.internal;

import com.ixriza.sdk.billing.IxriZaPayment;
import com.ixriza.sdk.user.facebook.PaymentHelper;

class PurchaseCallbackProxy implements IxriZaPayment.PurchaseCallback {

    private IxriZaPayment.PurchaseCallback origin;

    public PurchaseCallbackProxy(IxriZaPayment.PurchaseCallback callback) {
        this.origin = callback;
    }

    /**
     * Resolves the code to its message, then goes through the two-argument form.
     */
    public void onComplete(int code) {
        onComplete(code, PaymentHelper.getMessage(code));
    }

    @Override
    public void onInit() {
        origin.onInit();
    }

    @Override
    public void requestBizInfo() {
        origin.requestBizInfo();
    }

    @Override
    public final void onComplete(int code, String msg) {
        origin.onComplete(code, msg);
    }
}
