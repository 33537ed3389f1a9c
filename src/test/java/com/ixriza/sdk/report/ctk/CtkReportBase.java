/*
 * Shared setup for the CTK tests: each test starts the example game and takes the current
 * ReportBackend. The helpers read only the batches that arrive after a count the test records
 * first, so batches sent during startup are ignored.
 */
package com.ixriza.sdk.report.ctk;

import static com.ixriza.sdk.MainLooperAwait.await;
import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.ixriza.example.GameActivity;
import com.ixriza.sdk.stub.ReportBackend;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;

/** CTK reporting from the example's start, against the report backend stand-in. */
public abstract class CtkReportBase {

    ReportBackend backend;

    @Before
    public void start() {
        Robolectric.buildActivity(GameActivity.class).setup();
        backend = ReportBackend.current();
    }

    /** The events of the batches received after the first `from` batches. */
    List<JsonObject> eventsAfter(int from) {
        List<JsonObject> events = new ArrayList<>();
        List<JsonObject> batches = backend.batches();
        // subList skips the first from batches; a from larger than the list's size throws.
        for (JsonObject batch : batches.subList(from, batches.size())) {
            batch.getAsJsonArray("loglist").forEach(e -> events.add(e.getAsJsonObject()));
        }
        return events;
    }

    JsonObject awaitOneEvent(int from) {
        // Waits for a new batch, then requires exactly one event across all the batches received
        // since from.
        await(() -> backend.batches().size() > from);
        List<JsonObject> events = eventsAfter(from);
        assertEquals(1, events.size());
        return events.get(0);
    }

}
