/*
 * Holds one order's data along with its defaults: both quantities start at 1, orderCreated at
 * construction time and payChannel at BillingManager's default channel. Gson uses the no-argument
 * constructor, so these defaults stay for fields the game's JSON leaves out. purchase and
 * subscribe set productType, and the setters let the billing code fill in the paid amount, the
 * currency and the user. isValid gates each purchase on a product id, and report marks a pending
 * order once it has been reported.
 */
package com.ixriza.sdk.billing.model;

import android.text.TextUtils;

import com.ixriza.sdk.billing.internal.BillingManager;

import java.util.List;

/**
 * What the game buys: the store's product, the game's order and goods, and what the purchase
 * flow adds (price paid, the player's business info). The game passes it as JSON (Gson).
 */
public class PayInfo {

    /**
     * Built when the class loads, so it takes whatever default channel BillingManager gives at
     * that moment. Its productId is null, so isValid is false for it.
     */
    private static final PayInfo EMPTY = new PayInfo();

    /**
     * Read for each new instance, so a change of the default channel affects only PayInfo objects
     * made later.
     */
    private int payChannel = BillingManager.getDefaultChannel();
    /** 0 a one-time product, 1 a subscription */
    private int productType;
    private String productId;
    private int productQuantity = 1;
    private String gameOrderSn;
    private String goodsId;
    private String goodsAmount;
    private String goodsCurrency;
    private int goodsQuantity = 1;
    private String paidAmount;
    private String paidCurrency;
    /**
     * Milliseconds since the epoch, set when the object is made. There is no setter, so only JSON
     * can replace it.
     */
    private long orderCreated = System.currentTimeMillis();
    private String bizInfo;
    private String curUser;
    private String extensionInfo;
    private List<String> pricingList;
    private String zoneId;
    private String serverId;
    private String gameUid;
    private String roleId;
    /**
     * Starts false. report() sets it, and nothing here clears it, so an order stays reported for
     * the rest of this object's life.
     */
    private boolean reported;

    /** The one "no pay info" instance, compared by identity. */
    public static PayInfo empty() {
        return EMPTY;
    }

    /** A purchase needs the store's product id. */
    public boolean isValid() {
        // A null id and an empty id both fail, and purchase and subscribe then drop the PayInfo.
        return !TextUtils.isEmpty(productId);
    }

    /** Whether the pending order has been reported. */
    public boolean isReported() {
        return reported;
    }

    public void report() {
        reported = true;
    }

    public int getPayChannel() {
        return payChannel;
    }

    public void setPayChannel(int payChannel) {
        this.payChannel = payChannel;
    }

    public int getProductType() {
        return productType;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public int getProductQuantity() {
        return productQuantity;
    }

    public String getGameOrderSn() {
        return gameOrderSn;
    }

    public void setGameOrderSn(String gameOrderSn) {
        this.gameOrderSn = gameOrderSn;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsAmount() {
        return goodsAmount;
    }

    public void setGoodsAmount(String goodsAmount) {
        this.goodsAmount = goodsAmount;
    }

    public String getGoodsCurrency() {
        return goodsCurrency;
    }

    public int getGoodsQuantity() {
        return goodsQuantity;
    }

    public String getPaidAmount() {
        return paidAmount;
    }

    public void setPaidAmount(String paidAmount) {
        this.paidAmount = paidAmount;
    }

    public String getPaidCurrency() {
        return paidCurrency;
    }

    public void setPaidCurrency(String paidCurrency) {
        this.paidCurrency = paidCurrency;
    }

    public long getOrderCreated() {
        return orderCreated;
    }

    public String getBizInfo() {
        return bizInfo;
    }

    public String getCurUser() {
        return curUser;
    }

    public void setCurUser(String curUser) {
        this.curUser = curUser;
    }

    public String getExtensionInfo() {
        return extensionInfo;
    }

    public List<String> getPricingList() {
        return pricingList;
    }

    public void setPricingList(List<String> pricingList) {
        this.pricingList = pricingList;
    }

    public String getZoneId() {
        return zoneId;
    }

    public String getServerId() {
        return serverId;
    }

    public String getGameUid() {
        return gameUid;
    }

    public String getRoleId() {
        return roleId;
    }
}
