/*
 * Report sink that ignores every report except one: when reportEvent receives the event name
 * IxrizaSdkProxy.EVENT_ADID_FINISHED, it runs the callback given at construction. IxrizaSdkProxy
 * registers an instance with ReportManager when the core SDK is not yet basically initialized, so
 * the waiting callback depends on that event reaching this instance. The other report methods do
 * nothing beyond null checks on their object arguments, and getPlatformName returns UNKNOWN.
 */
package com.ixriza.sdk.entry;

import android.os.Bundle;
import android.text.TextUtils;

import com.ixriza.sdk.callback.report.OnAdvertisingStrategyListener;
import com.ixriza.sdk.callback.report.bean.IxriZaDataPlatform;
import com.ixriza.sdk.report.base.IReportInstance;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import java.util.Map;

import kotlin.jvm.functions.Function0;

public final class AdidFinishedListener implements IReportInstance {

    /**
     * Stores the callback without checking it; it is first used in reportEvent.
     */
    public AdidFinishedListener(Function0<Unit> callback) {
        this.callback = callback;
    }

    /**
     * Runs on whatever thread calls reportEvent, each time a matching event arrives.
     */
    private final Function0<Unit> callback;

    public final void reportChannel(Map map) {
        // Kotlin's parameter check throws when map is null; that check is the whole body, so
        // nothing is recorded.
        Intrinsics.checkNotNullParameter(map, "map");
    }

    public final void reportStartup() {
    }

    public final void reportRegister() {
    }

    public final void reportLogin() {
    }

    public final void reportActivate() {
    }

    public final void reportPay(String price) {
        Intrinsics.checkNotNullParameter(price, "price");
    }

    public final void reportFinishGuide() {
    }

    public final void reportPvp() {
    }

    public final void reportLevelUp(String level) {
        Intrinsics.checkNotNullParameter(level, "level");
    }

    public final void reportJoinGroup() {
    }

    public final void reportAlliance() {
    }

    public final void reportGetGift() {
    }

    public final void reportOnline() {
    }

    public final void reportConsumerGold() {
    }

    public final void reportCustomEvent(String eventName, Bundle eventParams) {
        Intrinsics.checkNotNullParameter(eventName, "eventName");
        Intrinsics.checkNotNullParameter(eventParams, "eventParams");
    }

    public final void reportCancelPay() {
    }

    public final void reportEnterGameStore() {
    }

    public final void reportEnterGameStore(Map parameters) {
        Intrinsics.checkNotNullParameter(parameters, "parameters");
    }

    public final void reportAddToCart() {
    }

    public final void reportEnterGiftBagStore() {
    }

    public final void reportStartCheckOut() {
    }

    public final void reportPurchase(String priceAmount, String currency, Map parameters) {
        Intrinsics.checkNotNullParameter(priceAmount, "priceAmount");
        Intrinsics.checkNotNullParameter(currency, "currency");
        Intrinsics.checkNotNullParameter(parameters, "parameters");
    }

    /**
     * Primitive parameters need no null check, so this method and the other int-only methods have
     * empty bodies.
     */
    public final void reportRetentions(int gap) {
    }

    public final void reportRoleGender(int gender) {
    }

    public final void reportRoleGenderRetention(int gender, int gap) {
    }

    public final void reportShare() {
    }

    public final void reportError(String errorName, String errorMsg) {
        Intrinsics.checkNotNullParameter(errorName, "errorName");
        Intrinsics.checkNotNullParameter(errorMsg, "errorMsg");
    }

    public final void reportEvent(String eventName, Map<String, String> eventParams) {
        Intrinsics.checkNotNullParameter(eventName, "eventName");
        Intrinsics.checkNotNullParameter(eventParams, "eventParams");
        // Names are compared by string value with TextUtils.equals, so any equal string triggers
        // the callback; other event names and all eventParams are ignored.
        if(TextUtils.equals(eventName, IxrizaSdkProxy.EVENT_ADID_FINISHED)) {
            // No flag guards this call, so a second matching event runs the callback again.
            this.callback.invoke();
        }
    }

    public final void reportClientEvent(String eventName, Map<String, Object> eventParams) {
        Intrinsics.checkNotNullParameter(eventName, "eventName");
        Intrinsics.checkNotNullParameter(eventParams, "eventParams");
    }

    public final void reportSdkReport(String tableName, String eventName) {
        Intrinsics.checkNotNullParameter(tableName, "tableName");
        Intrinsics.checkNotNullParameter(eventName, "eventName");
    }

    public final void reportSdkReport(Map map) {
        Intrinsics.checkNotNullParameter(map, "map");
    }

    @Override
    public void fetchAdStrategy(Map map, OnAdvertisingStrategyListener listener) {
        // The interface's default: this sink fetches no strategy.
        IReportInstance.super.fetchAdStrategy(map, listener);
    }

    /**
     * After its null checks it never calls the listener back, so callers of this deprecated method
     * get no strategy.
     */
    @kotlin.Deprecated(message = "Deprecated in Java")
    public final void getAdvertisingStrategy(Map<String, Object> eventParams, OnAdvertisingStrategyListener listener) {
        Intrinsics.checkNotNullParameter(eventParams, "eventParams");
        Intrinsics.checkNotNullParameter(listener, "listener");
    }

    /**
     * Always UNKNOWN; the value depends on no state of this instance.
     */
    public final IxriZaDataPlatform getPlatformName() {
        return IxriZaDataPlatform.UNKNOWN;
    }
}
