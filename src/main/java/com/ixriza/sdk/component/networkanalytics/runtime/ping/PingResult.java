package com.ixriza.sdk.component.networkanalytics.runtime.ping;

import java.util.ArrayList;
import java.util.List;

/**
 * The ping of one target: its packets, and the loss and round trips worked out from them. A
 * target whose ping failed has no packets: it counts as lost, with no round trips (0).
 */
public class PingResult {

    private final String targetIp;
    /** When the ping of the target started (seconds since the epoch). */
    private final long startTimeSeconds;
    private List<SinglePackagePingResult> pingPackages = new ArrayList<>();

    public PingResult(String targetIp, long startTimeSeconds) {
        this.targetIp = targetIp;
        this.startTimeSeconds = startTimeSeconds;
    }

    public String getTargetIp() {
        return targetIp;
    }

    public List<SinglePackagePingResult> getPingPackages() {
        return pingPackages;
    }

    public void setPingPackages(List<SinglePackagePingResult> pingPackages) {
        this.pingPackages = pingPackages == null ? new ArrayList<>() : pingPackages;
    }

    /** Share of the packets lost, 0 to 1; 1 with no packets. */
    public double lossRate() {
        if (pingPackages.isEmpty()) {
            return 1;
        }
        int lost = 0;
        for (SinglePackagePingResult pingPackage : pingPackages) {
            if (pingPackage.isLost()) {
                lost++;
            }
        }
        return (double) lost / pingPackages.size();
    }

    public double maxDelay() {
        double max = 0;
        for (SinglePackagePingResult pingPackage : pingPackages) {
            if (!pingPackage.isLost()) {
                max = Math.max(max, pingPackage.getDelayMillis());
            }
        }
        return max;
    }

    public double minDelay() {
        double min = Double.MAX_VALUE;
        for (SinglePackagePingResult pingPackage : pingPackages) {
            if (!pingPackage.isLost()) {
                min = Math.min(min, pingPackage.getDelayMillis());
            }
        }
        return min == Double.MAX_VALUE ? 0 : min;
    }

    public double averageDelay() {
        double sum = 0;
        int answered = 0;
        for (SinglePackagePingResult pingPackage : pingPackages) {
            if (!pingPackage.isLost()) {
                sum += pingPackage.getDelayMillis();
                answered++;
            }
        }
        return answered == 0 ? 0 : sum / answered;
    }
}
