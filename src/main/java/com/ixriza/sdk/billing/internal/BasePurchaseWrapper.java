/*
 * Pairs a store purchase object with the game's PayInfo and a product type. Subclasses supply the
 * store's ids, state, receipt and signature, and getProductIds builds a list from the single
 * product id.
 */
package com.ixriza.sdk.billing.internal;

import android.text.TextUtils;

import com.ixriza.sdk.billing.model.PayInfo;

import java.util.Collections;
import java.util.List;

/** A store purchase (null for an order not yet bought) with the game's PayInfo it belongs to. */
public abstract class BasePurchaseWrapper<T> {

    private final T purchase;
    /**
     * Null until setPayInfo; read through getPayInfo so that callers never get null.
     */
    private PayInfo payInfo;
    /**
     * 0 until setProductType is called.
     */
    private int productType;

    public BasePurchaseWrapper(T purchase) {
        this.purchase = purchase;
    }

    public T getPurchase() {
        return purchase;
    }

    /** The order's PayInfo, or PayInfo.empty() when none is known. */
    public PayInfo getPayInfo() {
        // The fallback is one shared instance, so callers can test for it with == and must not
        // change it.
        return payInfo == null ? PayInfo.empty() : payInfo;
    }

    public void setPayInfo(PayInfo payInfo) {
        this.payInfo = payInfo;
    }

    public int getProductType() {
        return productType;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    public abstract int getPayChannel();

    public abstract boolean shouldCache();

    public abstract String getGameOrderSn();

    public abstract String getOrderId();

    public abstract String getProductId();

    public List<String> getProductIds() {
        String productId = getProductId();
        // A null or empty id gives an empty list; otherwise an unmodifiable one-element list, for
        // example p1 gives [p1].
        return TextUtils.isEmpty(productId) ? Collections.<String>emptyList() : Collections.singletonList(productId);
    }

    /** 1 purchased, 2 pending, -1 otherwise */
    public abstract int getPurchaseState();

    public abstract String getReceiptData();

    public abstract String getSignature();

    public abstract boolean isRewardOrder();
}
