package com.ixriza.sdk.user.facebook;

import com.ixriza.sdk.component.threadmonitor.ThreadMonitorCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Watches the process's live thread count. Every CHECK_PERIOD_SECONDS it counts the threads; when
 * the count first passes THREAD_LIMIT it tells the callback once, with the count and the thread
 * names grouped by prefix, and again only after the count has dropped back under the limit.
 */
public final class ThreadMonitorInstaller {

    public static final int THREAD_LIMIT = 256;
    public static final long CHECK_PERIOD_SECONDS = 30;

    private static ScheduledExecutorService scheduler;
    private static volatile ThreadMonitorCallback callback;
    private static boolean overLimit;

    private ThreadMonitorInstaller() {
    }

    /** Starts the watch once per process; a later call only replaces the callback. */
    public static synchronized void install(ThreadMonitorCallback monitorCallback) {
        callback = monitorCallback;
        if (scheduler != null) {
            return;
        }
        scheduler = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "ThreadMonitor");
            thread.setDaemon(true);
            return thread;
        });
        scheduler.scheduleWithFixedDelay(ThreadMonitorInstaller::check, CHECK_PERIOD_SECONDS, CHECK_PERIOD_SECONDS, TimeUnit.SECONDS);
    }

    static void check() {
        ThreadMonitorCallback current = callback;
        if (current == null) {
            return;
        }
        try {
            Map<Thread, StackTraceElement[]> threads = Thread.getAllStackTraces();
            int count = threads.size();
            if (count <= THREAD_LIMIT) {
                overLimit = false;
                return;
            }
            if (overLimit) {
                return;
            }
            overLimit = true;
            Map<String, Integer> groups = new TreeMap<>();
            for (Thread thread : threads.keySet()) {
                String prefix = thread.getName().replaceAll("[-_#]?\\d+$", "");
                groups.merge(prefix, 1, Integer::sum);
            }
            Map<String, String> info = new HashMap<>(4);
            info.put("threadCount", String.valueOf(count));
            info.put("threadLimit", String.valueOf(THREAD_LIMIT));
            info.put("threadGroups", groups.toString());
            current.onLimitTriggered(info);
        } catch (Throwable t) {
            current.onError(t);
        }
    }
}
