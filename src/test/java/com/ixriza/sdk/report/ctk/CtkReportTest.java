/*
 * Checks CTK reporting against the report backend: the fields of a sent batch and its event, a
 * game version that outlives a restart, custom events limited to named platforms, and ad strategy
 * matching. Each test records the batch count before acting and reads only later events through
 * awaitOneEvent.
 */
package com.ixriza.sdk.report.ctk;

import static com.ixriza.sdk.MainLooperAwait.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.google.gson.JsonObject;
import com.ixriza.ctk.CTKLibrary;
import com.ixriza.sdk.entry.IxriZaReport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CtkReportTest extends CtkReportBase {

    @Test
    public void loggedEventReachesTheBackendInASignedBatch() {
        int from = backend.batches().size();
        IxriZaReport.logEvent("level_start", Collections.singletonMap("level", "3"));

        JsonObject event = awaitOneEvent(from);
        JsonObject batch = backend.batches().get(from);
        assertEquals(0, batch.get("remain").getAsInt());
        // Besides the event, the batch carries remain, max_size 50, the config's appid and a
        // signature.
        assertEquals(50, batch.get("max_size").getAsInt());
        assertEquals("10001", batch.get("appid").getAsString());
        assertNotNull(batch.get("sign"));
        assertEquals("level_start", event.get("event").getAsString());
        assertEquals("3", event.getAsJsonObject("params").get("level").getAsString());
        assertEquals("10001", event.get("appid").getAsString());
        // The event's session_id is the one SessionTracker currently holds.
        assertEquals(SessionTracker.getInstance().getSessionId(), event.get("session_id").getAsString());
    }

    @Test
    public void gameVersionSetIsReportedAfterARestartToo() {
        CTKLibrary.getInstance().setGameVersion("2.4.1");
        // as after a restart: only the stored version is left
        CTKLibrary.getInstance().gameVersion = null;
        int from = backend.batches().size();
        CTKLibrary.getInstance().reportOnline(new HashMap<>());

        JsonObject event = awaitOneEvent(from);
        assertEquals("online", event.get("event").getAsString());
        assertEquals("2.4.1", event.get("game_version").getAsString());
    }

    @Test
    public void customEventReachesOnlyTheNamedPlatforms() {
        int from = backend.batches().size();
        IxriZaReport.reportCustom("not_for_ctk", Collections.singletonMap("k", "v"), Collections.singletonList("ADJUST"));
        // "ADJUST" leaves CTK out, while "ctk" in lower case selects it, so awaitOneEvent finds
        // only for_ctk.
        IxriZaReport.reportCustom("for_ctk", Collections.singletonMap("k", "v"), Collections.singletonList("ctk"));

        JsonObject event = awaitOneEvent(from);
        assertEquals("for_ctk", event.get("event").getAsString());
        assertEquals("v", event.getAsJsonObject("params").get("k").getAsString());
    }

    /** What the game's listener heard: success, match, flag. */
    private static List<Object> fetch(Map<String, Object> params) {
        List<Object> got = new ArrayList<>();
        IxriZaReport.fetchAdStrategy(params, (success, match, response) -> {
            got.add(success);
            got.add(match);
            // -1 is recorded when the response has no flag.
            got.add(response.optInt("flag", -1));
        });
        // The listener is asynchronous, so the helper waits until it has recorded something.
        await(() -> !got.isEmpty());
        return got;
    }

    @Test
    public void adStrategyNeedsMatchItemAndPlanAndReadsTheServersFlag() {
        backend.setStrategy("spring", "vip");
        Map<String, Object> params = new HashMap<>();
        params.put("plan", "spring");
        // Without match_item the fetch fails: success false, match false, flag 0.
        assertEquals(List.of(false, false, 0), fetch(params));

        params.put("match_item", "vip");
        // With plan "spring" and match_item "vip", as the backend holds, both are true and the
        // flag is 1.
        assertEquals(List.of(true, true, 1), fetch(params));

        params.put("match_item", "free");
        // With a match_item the backend does not hold, the fetch succeeds but does not match, and
        // the flag is 0.
        assertEquals(List.of(true, false, 0), fetch(params));
    }
}
