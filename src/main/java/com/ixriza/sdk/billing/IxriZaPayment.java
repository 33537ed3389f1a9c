package com.ixriza.sdk.billing;

import android.app.Activity;

import com.ixriza.sdk.billing.internal.BillingManager;
import com.ixriza.sdk.billing.model.PayInfo;
import com.ixriza.sdk.billing.model.ProductInfo;
import com.ixriza.sdk.billing.model.SubscriptionInfo;

import java.util.List;

/**
 * The SDK's payment for a game: init once with the pay channel after the SDK's init, then buy,
 * subscribe, list products and restore unfinished purchases. Results reach the PurchaseCallback
 * given to init.
 */
public class IxriZaPayment {

    /** The game's side of payment. */
    public interface PurchaseCallback {
        /** Payment is set up (the store answered, whether or not it is available). */
        void onInit();

        /** The SDK asks the game for its business info of the current purchase; the game answers with onBizInfoResponse. */
        void requestBizInfo();

        /** A purchase, subscription or restore ended: 0 is success; the message tells the code. */
        void onComplete(int code, String message);
    }

    public interface ProductCallback {
        void onComplete(boolean isSuccess, List<ProductInfo> products);
    }

    public interface SubscriptionsCallback {
        void onSubscribedList(boolean isSuccess, List<SubscriptionInfo> subscriptions);
    }

    public static void init(int channel, Activity activity, PurchaseCallback callback) {
        BillingManager.getInstance().init(channel, activity, callback);
    }

    public static void purchase(PayInfo payInfo) {
        BillingManager.getInstance().purchase(payInfo);
    }

    public static void subscribe(PayInfo payInfo) {
        BillingManager.getInstance().subscribe(payInfo);
    }

    public static void requestProductList(List<String> productIds, ProductCallback callback) {
        BillingManager.getInstance().requestProductList(productIds, callback);
    }

    public static void requestSubscriptionProductList(List<String> productIds, ProductCallback callback) {
        BillingManager.getInstance().requestSubscriptionList(productIds, callback);
    }

    public static void restoreTransaction() {
        BillingManager.getInstance().restoreTransactions();
    }

    public static void openSubsManagePage(int channel, Activity activity) {
        BillingManager.getInstance().openSubsManagePage(channel, activity);
    }

    /** The game's answer to PurchaseCallback.requestBizInfo. */
    public static void onBizInfoResponse(String bizInfo) {
        BillingManager.getInstance().notifyBizInfoResponse(bizInfo);
    }
}
