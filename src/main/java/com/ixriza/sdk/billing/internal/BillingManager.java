/*
 * Routes payment requests from the game to one of several billing flows, each created by
 * reflection from a class name stored under a channel number. One shared instance is built through
 * the holder class and registers with EventBus, so a PushTokenEvent marks the game online and, two
 * seconds later, processes rewards and restores transactions on every flow. init must run first:
 * it stores the default channel, the callback and a weak activity reference, starts the caches,
 * registers a lifecycle listener that restores on return from background, and builds the flow list
 * that the other methods loop over.
 */
package com.ixriza.sdk.billing.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;

import com.ixriza.sdk.billing.BillingReporter;
import com.ixriza.sdk.billing.IxriZaPayment;
import com.ixriza.sdk.billing.internal.api.BillingApiClient;
import com.ixriza.sdk.billing.internal.repository.CacheManager;
import com.ixriza.sdk.billing.model.PayInfo;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.OneMTSDKHttpEnvironment;
import com.ixriza.sdk.core.util.GsonUtil;
import com.ixriza.sdk.user.facebook.PaymentHelper;
import com.ixriza.sdk.user.facebook.PushTokenEvent;
import com.ixriza.sdk.user.facebook.StringDecoder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BillingManager {
    /**
     * Channel number to fully qualified flow class name, filled by the static block with keys 2, 3
     * and 7; read by init to create flows and by the routing methods to pick a flow by class name.
     */
    public static final SparseArray<String> channelClassNames = new SparseArray<>(1);

    public static int getDefaultChannel() {
        return defaultChannel;
    }

    /**
     * Set by init; purchase and subscribe call it directly in the beta environment, requestBizInfo
     * only when it is non-null.
     */
    public volatile IxriZaPayment.PurchaseCallback purchaseCallback;
    /**
     * Channel used by requestProductList and requestSubscriptionList; it is 2 until init
     * overwrites it.
     */
    public static int defaultChannel = 2;
    /**
     * Weak, so the shared manager does not keep the init activity alive; getActivity can therefore
     * return null.
     */
    public WeakReference<Activity> activityRef;
    /**
     * Set to true by the first PushTokenEvent and never reset here; the lifecycle restorer only
     * restores while it is true.
     */
    public boolean online;
    public String gameChannel;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Callbacks waiting for the next biz info response, guarded by the shared instance's monitor.
     */
    public final List<BizInfoCallback> bizInfoCallbacks = new ArrayList<>(5);
    public boolean restoreEnabled;

    public class LifecycleRestorer implements Application.ActivityLifecycleCallbacks {

        public boolean wasInBackground;

        public LifecycleRestorer() {
            // Captures the starting state so that the first resume after init can already detect a
            // return from background.
            this.wasInBackground = IxriZaCore.isAppRunningOnBackground();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Only a resume seen after a backgrounded state counts as a return: wasInBackground
            // true and the app now in the foreground triggers restores, but only for flows whose
            // enableRestoreWhenBackground returns true.
            if (wasInBackground) {
                boolean isInBackground = IxriZaCore.isAppRunningOnBackground();
                if (!isInBackground) {
                    if (isGameOnline(BillingManager.this)) {
                        for (BaseBillingFlow flow : getFlows(BillingManager.this)) {
                            if (flow.enableRestoreWhenBackground()) {
                                flow.doRestoreTransaction();
                            }
                        }
                    }
                }
            }
            // Refreshed on every resume so the next resume compares against the latest state.
            wasInBackground = IxriZaCore.isAppRunningOnBackground();
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Recorded on every stop so the following resume can tell whether the app came back
            // from background.
            wasInBackground = IxriZaCore.isAppRunningOnBackground();
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }

    public interface BizInfoCallback {
        void onBizInfoResponse(String jsonData);
    }

    /**
     * The instance is created when this holder class is first loaded, so the constructor, and its
     * EventBus registration, runs once on first use of getInstance.
     */
    public static class InstanceHolder {
        public static BillingManager getInstance() {
            return instance;
        }

        public static final BillingManager instance = new BillingManager();
    }

    public static boolean isGameOnline(BillingManager manager) {
        return manager.online;
    }

    public static List<BaseBillingFlow> getFlows(BillingManager manager) {
        return manager.flows;
    }

    /**
     * Filled by init in the channel map's key order; stays empty before init or when no flow class
     * loads.
     */
    public final List<BaseBillingFlow> flows = new ArrayList<>();
    public volatile boolean initialized;

    public static BillingManager getInstance() {
        return InstanceHolder.getInstance();
    }

    public void addBizInfoCallback(BizInfoCallback callback) {
        // Locks the shared instance, the same monitor used by notifyBizInfoResponse and by the
        // synchronized init.
        synchronized (InstanceHolder.getInstance()) {
            bizInfoCallbacks.add(callback);
        }
    }

    public Activity getActivity() {
        if (activityRef != null) {
            return activityRef.get();
        }
        return null;
    }

    /**
     * Returns a cached non-empty value first, then reads the value from the application metadata
     * of the stored activity, then falls back to the core SDK channel. Any failure during the
     * lookup, such as an absent metadata bundle, is logged and falls back; an empty result is not
     * cached, so the lookup is tried again on the next call.
     */
    public String getGameChannel() {
        if (!TextUtils.isEmpty(gameChannel)) {
            return gameChannel;
        } else if (activityRef != null && activityRef.get() != null) {
            try {
                PackageInfo info = activityRef.get().getPackageManager().getPackageInfo(activityRef.get().getPackageName(), PackageManager.GET_META_DATA);
                gameChannel = info.applicationInfo.metaData.getString(StringDecoder.getString(""));
            } catch (Throwable t) {
                IxriZaLogger.logInfo(StringDecoder.getString(""), StringDecoder.getString(""), new HashMap<String, Object>());
            }
            return TextUtils.isEmpty(gameChannel) ? IxriZaCore.getGameChannel() : gameChannel;
        } else {
            return IxriZaCore.getGameChannel();
        }
    }

    /**
     * Runs on the main thread; the 2000 ms delay postpones reward processing and transaction
     * restore, which then run one after the other on the main handler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void gameOnline(PushTokenEvent event) {
        this.online = true;
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                processRewards();
                restoreTransactions();
            }
        }, 2000);
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public void notifySubscriptionStatus(String channelInfo) {
        for (BaseBillingFlow flow : flows) {
            flow.getSubscriptionStatus(channelInfo);
        }
    }

    static {
        channelClassNames.put(2, StringDecoder.getString(""));
        channelClassNames.put(3, StringDecoder.getString(""));
        channelClassNames.put(7, StringDecoder.getString(""));
    }

    /**
     * Synchronized and guarded by initialized, so a second call returns without changing the
     * callback, channel or activity.
     */
    public synchronized void init(int chl, Activity act, IxriZaPayment.PurchaseCallback callback) {
        if (initialized) {
            return;
        }
        defaultChannel = chl;
        purchaseCallback = callback;
        activityRef = new WeakReference<>(act);
        PaymentHelper.initialize(act);

        // register onActivityResumed to restore transaction when application resumes from background
        act.getApplication().registerActivityLifecycleCallbacks(new LifecycleRestorer());

        // Caches are started before any flow is created, since the flows are initialised right
        // after.
        CacheManager.getInstance().initCaches(act.getApplicationContext());


        // Walks by index, not key; SparseArray keeps keys sorted, so flows are created for 2, 3
        // and 7 in that order. A class that fails to load, instantiate or cast is skipped after
        // printing the stack trace while the others still load; a flow is added to the list before
        // its own init, so it stays listed even if that init throws.
        for (int channelType = 0; channelType < channelClassNames.size(); channelType++) {
            String name = channelClassNames.valueAt(channelType);
            try {
                Class<?> clz = Class.forName(name);
                BaseBillingFlow flow = (BaseBillingFlow) clz.newInstance();
                flows.add(flow);
                // Each flow gets its own proxy, all wrapping the same game callback.
                flow.init(act, new PurchaseCallbackProxy(callback));
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
        // Set after the loop regardless of how many flows loaded.
        initialized = true;
    }

    public boolean isRestoreEnabled() {
        return restoreEnabled;
    }

    public BillingManager() {
        EventBus.getDefault().register(this);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            for (BaseBillingFlow flow : flows) {
                flow.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Each waiting callback is invoked once and then removed, so callbacks are one-shot and any
     * added later wait for the next response; the lock is held while the callbacks run.
     */
    public void notifyBizInfoResponse(String jsonData) {
        synchronized (InstanceHolder.getInstance()) {
            Iterator<BizInfoCallback> i = bizInfoCallbacks.iterator();
            while (i.hasNext()) {
                i.next().onBizInfoResponse(jsonData);
                i.remove();
            }
        }
    }

    public void openSubsManagePage(int channelType, Activity activity) {
        // An unknown channel yields null, which matches no class name, so nothing is opened.
        String name = channelClassNames.get(channelType);
        for (BaseBillingFlow flow : flows) {
            if (TextUtils.equals(flow.getClass().getName(), name)) {
                flow.openSubsManagePage(activity);
                break;
            }
        }
    }

    public void processRewards() {
        for (BaseBillingFlow flow : flows) {
            flow.processReward();
        }
    }

    public void purchase(PayInfo payInfo) {
        // A null argument is replaced by an empty PayInfo for the channel lookup and reporting,
        // while the matched flow receives the argument as passed.
        PayInfo info = payInfo == null ? PayInfo.empty() : payInfo;
        boolean accepted = false;
        String name = channelClassNames.get(info.getPayChannel());
        if (!TextUtils.isEmpty(name)) {
            for (BaseBillingFlow flow : flows) {
                if (flow.getClass().getName().equals(name)) {
                    flow.purchase(payInfo);
                    accepted = true;
                    break;
                }
            }
        }

        // Reported as fatal when no flow took the request or when the info is invalid, even if a
        // flow already received it; product type 0 marks it as a one-time purchase.
        if (!accepted || !info.isValid()) {
            info.setProductType(0);
            Map<String, Object> customData = BillingReporter.assembleBasicParams(info, String.valueOf(3), "", false);
            customData.put(StringDecoder.getString(""), info.getProductId());
            customData.put(StringDecoder.getString(""), GsonUtil.toJsonStr(payInfo));
            BillingReporter.reportFatal(StringDecoder.getString(""), customData);
            // Only in the beta environment is the game told of the failure, with code 3 and its
            // message.
            if (IxriZaCore.getHttpEnvironment() == OneMTSDKHttpEnvironment.BETA) {
                purchaseCallback.onComplete(3,
                        PaymentHelper.getMessage(3));
            }
        }
    }

    public void querySubscriptions(List<String> productIds, int billingChannelType, IxriZaPayment.SubscriptionsCallback callback) {
        // Goes to the API client directly, without passing through any flow.
        BillingApiClient.getInstance().querySubscriptions(productIds, billingChannelType, callback);
    }

    public void requestBizInfo() {
        if (purchaseCallback != null) {
            purchaseCallback.requestBizInfo();
        }
    }

    public void requestProductList(List<String> productIds, IxriZaPayment.ProductCallback callback) {
        try {

            // Uses the default channel from init, not a per-request channel; exceptions from the
            // flow are logged and not passed on.
            String name = channelClassNames.get(defaultChannel);
            for (BaseBillingFlow flow : flows) {
                if (name != null && name.equals(flow.getClass().getName())) {
                    flow.requestProductList(productIds, callback);
                    break;
                }
            }

        } catch (Exception e) {
            IxriZaLogger.logError(StringDecoder.getString(""), e);
        }
    }

    public void requestSubscriptionList(List<String> skuList, IxriZaPayment.ProductCallback callback) {
        try {

            String name = channelClassNames.get(defaultChannel);
            for (BaseBillingFlow flow : flows) {
                if (name != null && name.equals(flow.getClass().getName())) {
                    flow.requestSubscriptionList(skuList, callback);
                    break;
                }
            }

        } catch (Exception e) {
            IxriZaLogger.logError(StringDecoder.getString(""), e);
        }
    }

    public void restoreTransactions() {
        // Restores on every flow; restoreEnabled is not consulted here.
        for (BaseBillingFlow flow : flows) {
            flow.doRestoreTransaction();
        }
    }

    public void setRestoreEnabled(boolean restoreEnabled) {
        this.restoreEnabled = restoreEnabled;
    }


    public void subscribe(PayInfo payInfo) {

        PayInfo info = payInfo == null ? PayInfo.empty() : payInfo;
        boolean accepted = false;
        String name = channelClassNames.get(info.getPayChannel());
        if (!TextUtils.isEmpty(name)) {
            for (BaseBillingFlow flow : flows) {
                if (flow.getClass().getName().equals(name)) {
                    flow.subscribe(payInfo);
                    accepted = true;
                    break;
                }
            }
        }

        // Unlike purchase, this checks for a null argument rather than isValid; product type 1
        // marks the report as a subscription.
        if (!accepted || payInfo == null) {
            info.setProductType(1);
            Map<String, Object> customData = BillingReporter.assembleBasicParams(info, String.valueOf(3), "", false);

            customData.put(StringDecoder.getString(""), info.getProductId());
            customData.put(StringDecoder.getString(""), GsonUtil.toJsonStr(payInfo));
            BillingReporter.reportFatal(StringDecoder.getString(""), customData);
            if (IxriZaCore.getHttpEnvironment() == OneMTSDKHttpEnvironment.BETA) {
                purchaseCallback.onComplete(3,
                        PaymentHelper.getMessage(3));
            }
        }
    }
}
