package com.ixriza.sdk.report.ctk;

import android.content.Context;

/**
 * CTK's report settings: the scheduler's interval (seconds), the most events per batch, and the
 * report strategy (1: each event sent at once, stored only when sending fails; 2: every event
 * stored and sent in batches on the scheduler).
 */
public class ActivityMonitor {

    public static final int STRATEGY_REAL_TIME = 1;
    public static final int STRATEGY_INTERVAL = 2;

    private static final ActivityMonitor INSTANCE = new ActivityMonitor();

    private Context context;
    private final int interval = 30;
    private final int maxSize = 50;
    private final int reportStrategy = STRATEGY_REAL_TIME;

    public static ActivityMonitor getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public int getInterval() {
        return interval;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public int getReportStrategy() {
        return reportStrategy;
    }
}
