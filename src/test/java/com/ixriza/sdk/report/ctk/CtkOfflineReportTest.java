/*
 * Checks that an event logged while offline is kept in EventCache and is sent on the reporting
 * timer once the network returns. The RxJava computation scheduler is swapped for a TestScheduler
 * before the game starts, so the timer only moves when the test advances it, and reset restores
 * the default scheduler afterwards. network sets the active connection and broadcasts the
 * connectivity change so the SDK learns of it.
 */
package com.ixriza.sdk.report.ctk;

import static com.ixriza.sdk.MainLooperAwait.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.entry.IxriZaReport;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/** CTK's cache and timer: a class of its own, as the foreground and network state are per process. */
@RunWith(RobolectricTestRunner.class)
public class CtkOfflineReportTest extends CtkReportBase {

    /**
     * A virtual clock: the interval ticks only when advanceTimeBy is called.
     */
    private final TestScheduler timer = new TestScheduler();

    @Override
    public void start() {
        // the scheduler's interval runs on this clock
        RxJavaPlugins.setComputationSchedulerHandler(s -> timer);
        // The handler is set before the base class starts the game, so init schedules its interval
        // on the virtual clock.
        super.start();
    }

    @After
    public void reset() {
        RxJavaPlugins.reset();
    }

    private static void network(boolean connected) {
        Context app = IxriZaCore.getApplicationContext();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the offline state is set.
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED) : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling runs the connectivity receivers before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void offlineEventStaysCachedAndIsSentOnTheTimerOnceOnline() {
        network(false);
        int from = backend.batches().size();
        IxriZaReport.logEvent("offline_event", Collections.emptyMap());
        // Logging is asynchronous, so the test waits until the event is in the cache.
        await(() -> EventCache.getInstance().getCount() == 1);
        timer.advanceTimeBy(60, TimeUnit.SECONDS);
        // Sixty virtual seconds offline must send no batch.
        assertEquals(from, backend.batches().size());

        network(true);
        await(() -> {
            // the scheduler subscribes on an io thread; its tick comes once subscribed
            timer.advanceTimeBy(30, TimeUnit.SECONDS);
            return backend.batches().size() > from;
        });
        JsonObject event = awaitOneEvent(from);
        assertEquals("offline_event", event.get("event").getAsString());
        // remain 0 and an empty cache show the batch carried the only cached event.
        assertEquals(0, backend.batches().get(from).get("remain").getAsInt());
        assertEquals(0, EventCache.getInstance().getCount());
    }

}
