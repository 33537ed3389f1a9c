/*
 * Adds one atomic counter, starting at zero, to TrackerBase.
 */
package com.ixriza.sdk.user.facebook;

import java.util.concurrent.atomic.AtomicInteger;

public class WorkInProgressTracker extends TrackerBase {

  public final AtomicInteger wip = new AtomicInteger();
}
