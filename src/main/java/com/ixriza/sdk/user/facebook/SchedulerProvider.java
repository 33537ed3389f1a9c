package com.ixriza.sdk.user.facebook;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * The SDK's Rx schedulers: io for requests and blocking work, and one background thread on
 * which tasks (such as cache writes) run in the order they were given.
 */
public final class SchedulerProvider {

    private static final Scheduler BACKGROUND = Schedulers.single();

    public static Scheduler io() {
        return Schedulers.io();
    }

    public static Scheduler backgroundScheduler() {
        return BACKGROUND;
    }
}
