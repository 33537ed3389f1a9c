package com.ixriza.sdk.billing.internal;

/** Consumes (one-time products) or acknowledges (subscriptions) a checked purchase in the store. */
public abstract class BaseConsumeFlow<T> {

    public final BaseBillingFlow<T> billingFlow;

    public BaseConsumeFlow(BaseBillingFlow<T> billingFlow) {
        this.billingFlow = billingFlow;
    }

    /** @param productType the purchase's product type: 0 consumes, any other acknowledges */
    public void consume(BasePurchaseWrapper<T> wrapper, int productType, ConsumeCallback callback) {
        onConsume(wrapper, productType, callback);
    }

    public abstract void onConsume(BasePurchaseWrapper<T> wrapper, int verifyResult, ConsumeCallback callback);
}
