/*
 * Lets a Robolectric test wait for work that finishes later. It checks a condition in a loop and
 * runs the main looper's queued tasks between checks. The test fails if the condition is still
 * false after ten seconds.
 */
package com.ixriza.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until an asynchronous answer arrives (10 s at most). */
public final class MainLooperAwait {

    private MainLooperAwait() {
    }

    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no answer in time");
            }
            // Idling runs the posted main-thread callbacks. The short sleep then lets background
            // threads move on before the next check.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a failed assertion.
                throw new AssertionError(e);
            }
        }
    }
}
