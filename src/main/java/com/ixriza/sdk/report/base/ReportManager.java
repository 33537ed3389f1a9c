/*
 * Fans out SDK reports to every registered platform reporter. Each public method wraps one
 * interface call in a Report lambda and passes it to each(), which walks the list in registration
 * order and keeps one instance's failure from the others. Custom events can be limited to named
 * platforms.
 */
package com.ixriza.sdk.report.base;

import android.os.Bundle;
import android.util.Log;

import com.ixriza.sdk.callback.report.OnAdvertisingStrategyListener;
import com.ixriza.sdk.component.util.LogUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The report hub: each report goes to every registered IReportInstance, in registration order.
 * An instance that throws is logged and the others still get the report.
 */
public final class ReportManager {

    private static final ReportManager INSTANCE = new ReportManager();

    /**
     * Copy-on-write: each() iterates a snapshot, so registering during a report neither throws nor
     * adds the new instance to that report.
     */
    private final List<IReportInstance> instances = new CopyOnWriteArrayList<>();

    private ReportManager() {
    }

    public static ReportManager getInstance() {
        return INSTANCE;
    }

    /** Registers an instance once; registering the same object again does nothing. */
    public void registerReportInstance(IReportInstance instance) {
        // contains uses equals, so an equal but distinct instance is refused as well; null is
        // ignored.
        if (instance != null && !instances.contains(instance)) {
            instances.add(instance);
        }
    }

    /**
     * One call to make on an instance; it lets every report share the loop and error handling in
     * each().
     */
    private interface Report {
        void to(IReportInstance instance);
    }

    private void each(Report report) {
        for (IReportInstance instance : instances) {
            try {
                report.to(instance);
            } catch (Throwable e) {
                LogUtil.e(Log.getStackTraceString(e));
            }
        }
    }

    public void reportEvent(String eventName, Map<String, String> eventInfo) {
        each(i -> i.reportEvent(eventName, eventInfo));
    }

    /** To the instances whose platform is named in platforms (any case), or to all without names. */
    public void reportCustomEvent(String eventName, Bundle bundle, List<String> platforms) {
        each(i -> {
            // Null and an empty list both mean every platform; otherwise a listed name that
            // differs only in case from the enum name still matches.
            if (platforms == null || platforms.isEmpty() || named(platforms, i.getPlatformName().name())) {
                i.reportCustomEvent(eventName, bundle);
            }
        });
    }

    private static boolean named(List<String> platforms, String platform) {
        for (String name : platforms) {
            // Stops at the first match; a null entry in the list never matches.
            if (platform.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    public void reportClientEvent(String eventType, Map<String, Object> eventInfo) {
        each(i -> i.reportClientEvent(eventType, eventInfo));
    }

    public void reportError(String errorCode, String errorMsg) {
        each(i -> i.reportError(errorCode, errorMsg));
    }

    public void fetchAdStrategy(Map<String, Object> eventInfo, OnAdvertisingStrategyListener listener) {
        // The listener may hear from several instances, or from none, since the default
        // fetchAdStrategy answers nothing.
        each(i -> i.fetchAdStrategy(eventInfo, listener));
    }

    public void reportPay(String price) {
        each(i -> i.reportPay(price));
    }

    public void reportPurchase(String price, String currency, Map<String, Object> paramMap) {
        each(i -> i.reportPurchase(price, currency, paramMap));
    }

    public void reportStartCheckOut() {
        each(IReportInstance::reportStartCheckOut);
    }

    public void reportCancelPay() {
        each(IReportInstance::reportCancelPay);
    }

    public void reportAlliance() {
        each(IReportInstance::reportAlliance);
    }

    public void reportEnterGameStore() {
        each(i -> i.reportEnterGameStore());
    }

    public void reportEnterGiftBagStore() {
        each(IReportInstance::reportEnterGiftBagStore);
    }

    public void reportFinishGuide() {
        each(IReportInstance::reportFinishGuide);
    }

    public void reportGetGift() {
        each(IReportInstance::reportGetGift);
    }

    public void reportJoinGroup() {
        each(IReportInstance::reportJoinGroup);
    }

    public void reportLevelUp(String levelName) {
        each(i -> i.reportLevelUp(levelName));
    }

    public void reportPvp() {
        each(IReportInstance::reportPvp);
    }

    public void reportShare() {
        each(IReportInstance::reportShare);
    }
}
