/*
 * Base of a store's purchase flow. purchase and subscribe write the product type into the PayInfo
 * and pass it to the subclass's doPurchase. Restores go through a queue guarded by restoreQueue's
 * lock, so only one run of restores is active at a time. processNext takes a restore, queries its
 * purchases on the io scheduler and hands them to a new PurchaseProcessor; it moves on by itself
 * only when nothing was found. Cache writes and deletes go to CacheManager on the background
 * scheduler, and the report helpers build BillingReporter params from a purchase wrapper.
 */
package com.ixriza.sdk.billing.internal;

import android.app.Activity;
import android.content.Intent;

import com.ixriza.sdk.billing.BillingReporter;
import com.ixriza.sdk.billing.IxriZaPayment;
import com.ixriza.sdk.billing.internal.repository.CacheManager;
import com.ixriza.sdk.billing.model.OrderCache;
import com.ixriza.sdk.billing.model.PayInfo;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.user.facebook.SchedulerProvider;
import com.ixriza.sdk.user.facebook.StringDecoder;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Map;

import io.reactivex.Completable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

/**
 * A store's purchase flow (one per pay channel): buying, the product lists, restoring unfinished
 * purchases one restore at a time, the order cache, and the reports the store's flows share.
 */
public abstract class BaseBillingFlow<T> {

    /**
     * Set by init and null until init has run, so anything reading it must come after init.
     */
    public PurchaseCallbackProxy purchaseCallback;

    /**
     * Pending restores, first in, first out. This object is also the lock that guards restoring.
     */
    private final ArrayDeque<BaseRestoreFlow<T>> restoreQueue = new ArrayDeque<>();
    /**
     * True while a run of restores is under way. submitRestoreFlow sets it, and only processNext
     * clears it, when it finds the queue empty.
     */
    private boolean restoring;

    public void init(Activity activity, PurchaseCallbackProxy proxy) {
        this.purchaseCallback = proxy;
    }

    /** Buys a one-time product; a PayInfo without product is refused (BillingManager reports it). */
    public void purchase(PayInfo payInfo) {
        // Null, and a PayInfo whose product id is null or empty, are dropped without a word, and
        // the PayInfo is left unchanged.
        if (payInfo == null || !payInfo.isValid()) {
            return;
        }
        // The type is written into the caller's own PayInfo, so doPurchase and any cache of it see
        // 0 here and 1 in subscribe.
        payInfo.setProductType(0);
        doPurchase(payInfo);
    }

    /** Subscribes; a PayInfo without product is refused. */
    public void subscribe(PayInfo payInfo) {
        if (payInfo == null || !payInfo.isValid()) {
            return;
        }
        payInfo.setProductType(1);
        doPurchase(payInfo);
    }

    public abstract void doPurchase(PayInfo payInfo);

    public abstract void requestProductList(List<String> productIds, IxriZaPayment.ProductCallback callback);

    public abstract void requestSubscriptionList(List<String> productIds, IxriZaPayment.ProductCallback callback);

    public abstract void getSubscriptionStatus(String gameUid);

    public abstract void openSubsManagePage(Activity activity);

    public abstract void processReward();

    public abstract BaseConsumeFlow<T> createConsumeFlow();

    public abstract BaseRestoreFlow<T> createRestoreFlow(PayInfo payInfo, boolean userInitiate);

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Whether unfinished purchases are restored when the game comes back from the background. */
    public boolean enableRestoreWhenBackground() {
        return BillingManager.getInstance().isRestoreEnabled();
    }

    /** Restores the store's unfinished purchases. */
    public void doRestoreTransaction() {
        // A plain restore: no PayInfo and not started by the user. It waits in the same queue as
        // restores made for a purchase.
        submitRestoreFlow(createRestoreFlow(null, false));
    }

    /** Queues a restore; restores run one after the other. */
    public void submitRestoreFlow(BaseRestoreFlow<T> restoreFlow) {
        // The queue and the flag change under one lock. For example, while restore A runs,
        // submitting B only queues B and returns; B starts at the next processNext call.
        synchronized (restoreQueue) {
            restoreQueue.add(restoreFlow);
            if (restoring) {
                return;
            }
            restoring = true;
        }
        // This is called outside the lock, and only by the thread that switched restoring to true,
        // so a second run never starts alongside.
        processNext();
    }

    /** Runs the next queued restore: its purchases go to the server check (PurchaseProcessor). */
    public void processNext() {
        final BaseRestoreFlow<T> restoreFlow;
        synchronized (restoreQueue) {
            restoreFlow = restoreQueue.poll();
            // An empty queue ends the run by clearing restoring, so the next submit starts a fresh
            // one.
            if (restoreFlow == null) {
                restoring = false;
                return;
            }
        }
        // query is worker-thread work, so it runs on the io scheduler, not on the caller's thread.
        SchedulerProvider.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                List<BasePurchaseWrapper<T>> wrappers = restoreFlow.query();
                // The last argument is true only when this restore was made for a purchase, that
                // is, when currentPayInfo is non-null.
                createValidateFlow(restoreFlow).processPurchases(wrappers, restoreFlow.currentPayInfo,
                        restoreFlow.currentPayInfo != null);
                // When purchases were found, the queue is not advanced here, and the next restore
                // waits for another processNext call. When none were found, the next restore
                // starts at once on this thread.
                if (wrappers.isEmpty()) {
                    processNext();
                }
            }
        });
    }

    public PurchaseProcessor<T> createValidateFlow(BaseRestoreFlow<T> restoreFlow) {
        // A new processor for each restore, bound to this flow and to that restore.
        return new PurchaseProcessor<>(this, restoreFlow);
    }

    public String getPaySdkVersion() {
        return IxriZaCore.getSdkVersion();
    }

    public CacheManager getBillingRepository() {
        return CacheManager.getInstance();
    }

    /** Caches the order about to be bought under its game order number. */
    public void saveCache(BasePurchaseWrapper<T> wrapper) {
        // The key is the wrapper's game order number and the value is the PayInfo as JSON. A
        // wrapper with no PayInfo caches the JSON of PayInfo.empty().
        saveCache(wrapper.getGameOrderSn(), OrderCache.toJson(wrapper.getPayInfo()));
    }

    public void saveCache(final String key, final String value) {
        runOnCache(new Action() {
            @Override
            public void run() {
                // The repository is fetched on the background thread, when the action runs.
                getBillingRepository().saveValue(key, value);
            }
        });
    }

    public void deleteCache(final String key) {
        runOnCache(new Action() {
            @Override
            public void run() {
                getBillingRepository().deleteKey(key);
            }
        });
    }

    /** Cache changes run in order on the background thread; a failed one is reported. */
    private void runOnCache(Action action) {
        // The empty completion action is there only to reach the subscribe overload that takes an
        // error consumer. Without that consumer, errors would go to RxJava's global error handler.
        Completable.fromAction(action)
                .subscribeOn(SchedulerProvider.backgroundScheduler())
                .subscribe(new Action() {
                    @Override
                    public void run() {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        BillingReporter.reportError(throwable);
                    }
                });
    }

    public void reportProductNotFound(String productId, String code, String msg, BasePurchaseWrapper<T> wrapper) {
        // These params mark the event as failed (success false).
        Map<String, Object> params = BillingReporter.assembleBasicParams(wrapper, code, msg, false);
        params.put(StringDecoder.decode(""), productId);
        BillingReporter.reportFatal(StringDecoder.decode(""), params);
    }

    public void reportGetProductInfoResult(List<String> productIds, String code, String msg,
                                           BasePurchaseWrapper<T> wrapper, int productType, boolean success) {
        Map<String, Object> params = BillingReporter.assembleBasicParams(wrapper, code, msg, success);
        // The ids are sent as one text, for example [a, b]; a null list gives the text null.
        params.put(StringDecoder.decode(""), String.valueOf(productIds));
        params.put(StringDecoder.decode(""), productType);
        // Success goes to the info report and failure to the fatal report, with the same params.
        if (success) {
            BillingReporter.reportInfo(StringDecoder.decode(""), params);
        } else {
            BillingReporter.reportFatal(StringDecoder.decode(""), params);
        }
    }

    public void reportPlatformError(String code, String msg, BasePurchaseWrapper<T> wrapper) {
        BillingReporter.reportFatal(StringDecoder.decode(""), BillingReporter.assembleBasicParams(wrapper, code, msg, false));
    }

    public void reportPurchaseResult(String code, String msg, BasePurchaseWrapper<T> wrapper, boolean success) {
        // This always reports at info level, whatever success is; success only goes into the
        // params.
        BillingReporter.reportInfo(StringDecoder.decode(""), BillingReporter.assembleBasicParams(wrapper, code, msg, success));
    }
}
