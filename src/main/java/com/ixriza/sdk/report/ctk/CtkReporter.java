/*
 * Singleton scheduler listener: start() adds it to SchedulerManager, and after that each tick asks
 * CtkCoreManager to send the cached events. A stop only logs, so nothing is sent until ticks
 * resume.
 */
package com.ixriza.sdk.report.ctk;

import com.ixriza.ctk.core.CtkCoreManager;
import com.ixriza.ctk.core.SchedulerManager;

/** Sends the cached events on each tick of CTK's scheduler. */
public class CtkReporter implements SchedulerManager.SchedulerListener {

    private static final CtkReporter INSTANCE = new CtkReporter();

    public static CtkReporter getInstance() {
        return INSTANCE;
    }

    /**
     * Must be called before any flushing happens; nothing here removes the listener again.
     */
    public void start() {
        SchedulerManager.getInstance().addListener(this);
    }

    @Override
    public void onSchedulerNext() {
        CtkCoreManager.getInstance().reportCachedEvents();
    }

    @Override
    public void onSchedulerStopped() {
        CtkLog.info("cached events wait for the scheduler's next start");
    }
}
