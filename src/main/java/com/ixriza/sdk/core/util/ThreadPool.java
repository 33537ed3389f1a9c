/*
 * Builds executors whose threads run as daemons and are named from one counter per executor.
 */
package com.ixriza.sdk.core.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** Executors whose threads carry the given name. */
public class ThreadPool {

    public static ExecutorService newFixedThreadPool(String name, int threads) {
        return Executors.newFixedThreadPool(threads, factory(name));
    }

    public static ExecutorService newSingleThreadExecutor(String name) {
        return Executors.newSingleThreadExecutor(factory(name));
    }

    private static ThreadFactory factory(String name) {
        // The counter belongs to one factory, so each executor numbers its threads from 1, e.g.
        // name "io" gives io-1, io-2.
        AtomicInteger count = new AtomicInteger();
        return runnable -> {
            Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
            // Daemon threads do not keep the JVM alive, so queued work may be dropped when the
            // process exits.
            thread.setDaemon(true);
            return thread;
        };
    }
}
