/*
 * Static pass-throughs to the ReportManager singleton, each forwarding its arguments unchanged
 * except reportCustom, which first copies its string map into a Bundle. Named milestones such as
 * store entry, guide completion or level-up have their own methods, and only reportLevelUp carries
 * a value (levelName). fetchAdStrategy returns its answer through the listener, not as a return
 * value.
 */
package com.ixriza.sdk.entry;

import android.os.Bundle;

import com.ixriza.sdk.callback.report.OnAdvertisingStrategyListener;
import com.ixriza.sdk.report.base.ReportManager;

import java.util.List;
import java.util.Map;

/**
 * The game's reporting entry: every call goes through ReportManager to each registered data
 * platform.
 */
public final class IxriZaReport {

    /**
     * The private constructor keeps the class static-only.
     */
    private IxriZaReport() {
    }

    public static void reportEvent(String eventName, Map<String, String> eventInfo) {
        ReportManager.getInstance().reportEvent(eventName, eventInfo);
    }

    /** The game's event, as reportEvent. */
    public static void logEvent(String eventName, Map<String, String> eventInfo) {
        ReportManager.getInstance().reportEvent(eventName, eventInfo);
    }

    /**
     * The game's custom event to the data platforms named in platforms (e.g. "ADJUST", "CTK"), or
     * to all of them without names.
     */
    public static void reportCustom(String eventName, Map<String, String> eventInfo, List<String> platforms) {
        // reportCustomEvent takes a Bundle. A null map still yields an empty Bundle, so the event
        // is reported with no parameters rather than skipped.
        Bundle bundle = new Bundle();
        if (eventInfo != null) {
            for (Map.Entry<String, String> entry : eventInfo.entrySet()) {
                // Each entry becomes a string extra under its own key, and a null value is stored
                // as a null string.
                bundle.putString(entry.getKey(), entry.getValue());
            }
        }
        ReportManager.getInstance().reportCustomEvent(eventName, bundle, platforms);
    }

    /**
     * Unlike reportEvent, this takes Object values and hands the map to reportClientEvent without
     * conversion.
     */
    public static void logClient(String eventType, Map<String, Object> eventInfo) {
        ReportManager.getInstance().reportClientEvent(eventType, eventInfo);
    }

    public static void logError(String errorCode, String errorMsg) {
        ReportManager.getInstance().reportError(errorCode, errorMsg);
    }

    public static void fetchAdStrategy(Map<String, Object> eventInfo, OnAdvertisingStrategyListener listener) {
        ReportManager.getInstance().fetchAdStrategy(eventInfo, listener);
    }

    public static void reportAlliance() {
        ReportManager.getInstance().reportAlliance();
    }

    public static void reportEnterGameStore() {
        ReportManager.getInstance().reportEnterGameStore();
    }

    public static void reportEnterGiftBagStore() {
        ReportManager.getInstance().reportEnterGiftBagStore();
    }

    public static void reportFinishGuide() {
        ReportManager.getInstance().reportFinishGuide();
    }

    public static void reportGetGift() {
        ReportManager.getInstance().reportGetGift();
    }

    public static void reportJoinGroup() {
        ReportManager.getInstance().reportJoinGroup();
    }

    public static void reportLevelUp(String levelName) {
        ReportManager.getInstance().reportLevelUp(levelName);
    }

    public static void reportPvp() {
        ReportManager.getInstance().reportPvp();
    }

    public static void reportShare() {
        ReportManager.getInstance().reportShare();
    }

    public static void reportStartCheckOut() {
        ReportManager.getInstance().reportStartCheckOut();
    }
}
