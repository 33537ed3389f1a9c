/*
 * Pings a list of hosts one after another on the thread that calls run, then hands all results to
 * a listener in one call. Each target is resolved to an address and pinged with IcmpPinger for its
 * pingCount. The outcome is stored as a PingResult plus a RuntimeStatus at the same index in two
 * parallel lists. stop() clears the running flag, which ends the loop before the next target.
 */
package com.ixriza.sdk.component.networkanalytics;

import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.ixriza.sdk.component.networkanalytics.runtime.IRuntimeExecutor;
import com.ixriza.sdk.component.networkanalytics.runtime.RuntimeStatus;
import com.ixriza.sdk.component.networkanalytics.runtime.ping.IcmpPinger;
import com.ixriza.sdk.component.networkanalytics.runtime.ping.PingResult;
import com.ixriza.sdk.component.networkanalytics.runtime.ping.PingResultListener;
import com.ixriza.sdk.component.networkanalytics.runtime.ping.SinglePackagePingResult;
import com.ixriza.sdk.component.util.LogUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class PingTask implements IRuntimeExecutor {

    public static final String TAG = PingTask.class.getSimpleName();

    public static final int DEFAULT_PING_COUNT = 10;

    public boolean running = false;
    public PingResultListener listener;

    public static class PingTarget {

        public String host;
        public int pingCount;
        public InetAddress address;

        /**
         * Uses DEFAULT_PING_COUNT, which is 10 packets.
         */
        public PingTarget(@NonNull String host) {
            this(host, DEFAULT_PING_COUNT);
        }

        /**
         * Stores the count as given; only setPingCount clamps it.
         */
        public PingTarget(@NonNull String host, int pingCount) {
            this.host = host;
            this.pingCount = pingCount;
        }

        public InetAddress getAddress() {
            return address;
        }

        public String getHost() {
            return host;
        }

        public PingTarget setHost(@NonNull String host) {
            this.host = host;
            return this;
        }

        public int getPingCount() {
            return pingCount;
        }

        /**
         * Clamps to at least one, so 0 or -5 become 1.
         */
        public PingTarget setPingCount(int count) {
            this.pingCount = Math.max(1, count);
            return this;
        }

        /**
         * Caches the resolved address, so getAddress returns null until this has run.
         */
        public InetAddress resolveAddress() throws UnknownHostException {
            this.address = DnsResolver.resolve(host);
            return this.address;
        }
    }

    public List<PingTarget> targets;

    public PingTask(@NonNull List<PingTarget> targets, PingResultListener listener) {
        this.targets = targets;
        this.listener = listener;
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public void stop() {
        this.running = false;
    }

    @Override
    public void run() {
        // With no targets, it returns without calling the listener at all.
        if (targets == null || targets.size() <= 0) {
            return;
        }
        running = true;
        List<PingResult> pingResults = new ArrayList<>();
        List<RuntimeStatus> runtimeStatuses = new ArrayList<>();
        try {
            int index = 0;
            long startTimeSeconds;
            PingTarget pingTarget;
            while (running && index < targets.size()) {
                // Wall-clock seconds stamp the result, while elapsedRealtime below only times the
                // logged ping duration.
                startTimeSeconds = System.currentTimeMillis() / 1000;
                pingTarget = targets.get(index);
                List<SinglePackagePingResult> resultList = null;
                try {
                    InetAddress inetAddress = pingTarget.resolveAddress();
                    //调用ping方法
                    try {
                        IcmpPinger p = new IcmpPinger(inetAddress, pingTarget.pingCount, null);
                        long start = SystemClock.elapsedRealtime();
                        resultList = p.ping();
                        long end = SystemClock.elapsedRealtime();
                        LogUtil.d(TAG, "[invoke time]:" + (end - start) + " ms");
                    } catch (OutOfMemoryError e) {
                        // the status is decided from resultList below
                    } catch (Exception e) {
                        // the status is decided from resultList below
                    } finally {
                        // Runs whether pinging succeeded or threw. A null resultList means
                        // IcmpPinger failed through an exception or OutOfMemoryError, which gives
                        // an empty result with CMD_STATUS_ERROR.
                        PingResult pingResult = new PingResult(pingTarget.getHost(), startTimeSeconds);
                        if (resultList == null) {
                            runtimeStatuses.add(RuntimeStatus.CMD_STATUS_ERROR);
                        } else {
                            pingResult.setPingPackages(resultList);
                            runtimeStatuses.add(RuntimeStatus.CMD_STATUS_SUCCESSFUL);
                        }
                        pingResults.add(pingResult);
                    }
                } catch (Exception unknown) {
                    // Resolving the host failed, but the target still gets an empty result so both
                    // lists stay aligned by index.
                    pingResults.add(new PingResult(pingTarget.getHost(), startTimeSeconds));
                    runtimeStatuses.add(RuntimeStatus.CMD_STATUS_ERROR_UNKNOW_HOST);
                } finally {
                    // Advances even after a failure, so one bad host does not stall the remaining
                    // targets.
                    index++;
                }
            }
        } finally {
            // The listener receives whatever was collected, also when stop() ended the loop early
            // or an Error escaped it.
            running = false;
            if (listener != null) {
                listener.onPingFinish(pingResults, runtimeStatuses);
            }
        }
    }
}
