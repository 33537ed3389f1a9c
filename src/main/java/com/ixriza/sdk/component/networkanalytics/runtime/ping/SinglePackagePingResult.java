/*
 * Immutable result of one echo request, made only through answered() or lost(). A lost packet
 * carries a delay of 0, so anything that reads delays must check isLost() first. Otherwise a lost
 * packet would count as a 0 ms reply.
 */
package com.ixriza.sdk.component.networkanalytics.runtime.ping;

/** One echo request of a ping: lost, or answered after delayMillis. */
public class SinglePackagePingResult {

    private final double delayMillis;
    private final boolean lost;

    private SinglePackagePingResult(double delayMillis, boolean lost) {
        this.delayMillis = delayMillis;
        this.lost = lost;
    }

    public static SinglePackagePingResult answered(double delayMillis) {
        return new SinglePackagePingResult(delayMillis, false);
    }

    public static SinglePackagePingResult lost() {
        return new SinglePackagePingResult(0, true);
    }

    public double getDelayMillis() {
        return delayMillis;
    }

    public boolean isLost() {
        return lost;
    }
}
