package com.ixriza.sdk.billing.internal;

import androidx.annotation.WorkerThread;

import com.ixriza.sdk.billing.internal.google.RestoreOrderFilter;
import com.ixriza.sdk.billing.model.PayInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Finds the store's unfinished purchases so that they go to the server check and are consumed.
 * currentPayInfo is the purchase this restore serves (null for a plain restore); launchPay
 * says whether it was started for that purchase.
 */
public abstract class BaseRestoreFlow<T> {

    public final BaseBillingFlow<T> billingFlow;
    public final PayInfo currentPayInfo;
    public final boolean launchPay;
    private final List<RestoreOrderFilter> filters = new ArrayList<>(1);

    public BaseRestoreFlow(BaseBillingFlow<T> billingFlow, PayInfo currentPayInfo, boolean launchPay) {
        this.billingFlow = billingFlow;
        this.currentPayInfo = currentPayInfo;
        this.launchPay = launchPay;
    }

    public void addOrderFilter(RestoreOrderFilter filter) {
        filters.add(filter);
    }

    @WorkerThread
    public abstract List<BasePurchaseWrapper<T>> queryUnConsumedPurchases();

    /** The unfinished purchases that pass every filter. */
    @WorkerThread
    public List<BasePurchaseWrapper<T>> query() {
        List<BasePurchaseWrapper<T>> wrappers = queryUnConsumedPurchases();
        if (wrappers == null) {
            return Collections.emptyList();
        }
        for (RestoreOrderFilter filter : filters) {
            wrappers = filter.filter(wrappers);
        }
        return wrappers;
    }
}
