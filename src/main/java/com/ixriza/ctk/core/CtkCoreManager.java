/*
 * A single shared instance gates every named report on one volatile flag; only init writes that
 * flag, and always to true, so once init has run every report and cached-batch send goes through.
 * The ad-strategy calls and the failure logging do not check the flag and work before init too.
 * The recordFailure pair only forward to the matching handleFailure overload.
 */
package com.ixriza.ctk.core;

import android.content.Context;

import com.ixriza.ctk.listener.AdvertisingStrategyListener;
import com.ixriza.ctk.model.EventModel;
import com.ixriza.sdk.report.ctk.AdvertisingStrategyChecker;
import com.ixriza.sdk.report.ctk.CtkLog;
import com.ixriza.sdk.report.ctk.EventReporter;
import com.ixriza.sdk.report.ctk.ThrowableUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * CTK's reports: each named report is an event of that name through the EventReporter; the
 * ad-strategy calls go to the AdvertisingStrategyChecker. Reports before init are dropped.
 */
public class CtkCoreManager {

    /**
     * Created eagerly; getInstance always returns this object, so every caller shares one
     * reporter, one checker and one flag.
     */
    private static final CtkCoreManager INSTANCE = new CtkCoreManager();

    private final EventReporter eventReporter = new EventReporter();
    private final AdvertisingStrategyChecker strategyChecker = new AdvertisingStrategyChecker();
    /**
     * Volatile so that a flag set by init on one thread is seen by reports made on other threads.
     */
    private volatile boolean initialized;

    public static CtkCoreManager getInstance() {
        return INSTANCE;
    }

    /**
     * The context is not used; calling init again just sets the flag to true again and has no
     * further effect.
     */
    public void init(Context context) {
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void logEvent(String eventName, Map<String, Object> params) {
        report(eventName, params);
    }

    public void logError(Map<String, Object> params) {
        report("error", params);
    }

    public void reportActivate(Map<String, Object> params) {
        report("activate", params);
    }

    public void reportChannel(Map<String, Object> params) {
        report("channel", params);
    }

    /**
     * The type is used directly as the event name, e.g. reportClient("pay", p) reports an event
     * named "pay".
     */
    public void reportClient(String type, Map<String, Object> params) {
        report(type, params);
    }

    public void reportGuide(Map<String, Object> params) {
        report("guide", params);
    }

    public void reportLaunch(Map<String, Object> params) {
        report("launch", params);
    }

    public void reportLogin(Map<String, Object> params) {
        report("login", params);
    }

    public void reportOnline(Map<String, Object> params) {
        report("online", params);
    }

    public void reportSdkReport(Map<String, Object> params) {
        report("sdk_report", params);
    }

    public void reportStartup(Map<String, Object> params) {
        report("startup", params);
    }

    /** Sends the cached events, a batch of at most the report max size; the scheduler calls it. */
    public void reportCachedEvents() {
        // Before init the cached events are left in place and nothing is logged, unlike report,
        // which logs each drop.
        if (initialized) {
            eventReporter.reportCachedEvents();
        }
    }

    public void fetchAdStrategy(Map<String, Object> params, AdvertisingStrategyListener listener) {
        strategyChecker.checkAdvertisingStrategy(params, listener);
    }

    /**
     * Null params become an empty map here, while fetchAdStrategy hands its params on unchanged,
     * null included.
     */
    public void getAdvertisingStrategy(Map<String, Object> params, AdvertisingStrategyListener listener) {
        strategyChecker.checkAdvertisingStrategy(params == null ? new HashMap<>() : params, listener);
    }

    /**
     * All eleven public report methods end here, each with its fixed or given event name.
     */
    private void report(String eventName, Map<String, Object> params) {
        if (!initialized) {
            CtkLog.error("CTK is not initialised, event dropped: " + eventName);
            return;
        }
        // A null map becomes a fresh empty one, so EventReporter always gets a map; a non-null map
        // is passed on as given.
        eventReporter.reportEvent(eventName, params == null ? new HashMap<>() : params);
    }

    /** A batch that failed: logged with its reason and size. */
    public void handleFailure(String whatName, String reason, List<EventModel> events) {
        // A null list counts as zero, e.g. logging "(0 events)"; a list of three logs "(3
        // events)".
        CtkLog.error("CTK " + whatName + " report failed (" + (events == null ? 0 : events.size())
                + " events): " + reason);
    }

    /** One event that could not be built or sent. */
    public void handleFailure(String eventName, Map<String, Object> params, Throwable e) {
        // The line holds the exception's toString followed by its stack trace from ThrowableUtils.
        CtkLog.error("CTK event " + eventName + " " + params + " failed: " + e + ThrowableUtils.getStackTrace(e));
    }

    public void recordFailure(String whatName, String reason, List<EventModel> events) {
        handleFailure(whatName, reason, events);
    }

    public void recordFailure(String whatName, Map<String, Object> params, Throwable e) {
        handleFailure(whatName, params, e);
    }
}
