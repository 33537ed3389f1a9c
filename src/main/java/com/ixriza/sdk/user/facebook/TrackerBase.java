package com.ixriza.sdk.user.facebook;

/** Base of the trackers of work in progress (WorkInProgressTracker keeps the count). */
public abstract class TrackerBase {
}
