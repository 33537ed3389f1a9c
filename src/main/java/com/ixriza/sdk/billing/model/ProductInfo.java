package com.ixriza.sdk.billing.model;

/** A store product as the game lists it. */
public class ProductInfo {

    public final String currency;
    public final String formattedPrice;
    /** The price as a number, two decimals. */
    public final String amount;
    public final String productId;
    public final String title;
    /** 0 a one-time product, 1 a subscription */
    public final int productType;

    public ProductInfo(String currency, String formattedPrice, String amount, String productId, String title, int productType) {
        this.currency = currency;
        this.formattedPrice = formattedPrice;
        this.amount = amount;
        this.productId = productId;
        this.title = title;
        this.productType = productType;
    }
}
