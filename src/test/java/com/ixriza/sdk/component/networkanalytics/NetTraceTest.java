/*
 * Starts the example game with a server config that turns net tracing on for two addresses with
 * two pings each, then checks the first report the config backend receives. The reachable loopback
 * address must show no loss, two pings, and min, avg and max durations in order. The address that
 * never answers must show full loss with zero counts and zero durations.
 */
package com.ixriza.sdk.component.networkanalytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixriza.example.GameActivity;
import com.ixriza.sdk.MainLooperAwait;
import com.ixriza.sdk.component.networkanalytics.http.NetTraceProto.NetTracePing;
import com.ixriza.sdk.component.networkanalytics.http.NetTraceProto.NetTraceReport;
import com.ixriza.sdk.stub.ConfigBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetTraceTest {

    @Test
    public void eachIpsPingReachesTheBackendAndAnUnreachableOneIsReportedLost() {
        // 198.51.100.1 is a documentation address, routed nowhere: its ping gets no reply.
        ConfigBackend.setServerConfig("{\"netTraceEnable\":true,\"netIpList\":[\"127.0.0.1\",\"198.51.100.1\"],"
                + "\"netPingCount\":2,\"netTraceRate\":600}");

        Robolectric.buildActivity(GameActivity.class).setup();
        // The report is sent in the background after start, so the test polls the main looper
        // until the backend holds one.
        MainLooperAwait.await(() -> !ConfigBackend.reports().isEmpty());

        NetTraceReport report = ConfigBackend.reports().get(0);
        assertEquals("10001", report.getAppId());
        assertEquals(2, report.getPingsCount());
        // Pings keep the order of netIpList, so index 0 is the first listed address.
        NetTracePing local = report.getPings(0);
        assertEquals("127.0.0.1", local.getServerIp());
        assertEquals(0, local.getLoss(), 0);
        assertEquals(2, local.getNetPingCount());
        assertTrue(local.getMinDuration() > 0);
        assertTrue(local.getMinDuration() <= local.getAvgDuration() && local.getAvgDuration() <= local.getMaxDuration());
        NetTracePing unreachable = report.getPings(1);
        assertEquals("198.51.100.1", unreachable.getServerIp());
        // Loss reads 1 when none of the pings got an answer, against 0 for the address that
        // answered both.
        assertEquals(1, unreachable.getLoss(), 0);
        assertEquals(0, unreachable.getNetPingCount());
        assertEquals(0, unreachable.getMaxDuration(), 0);
        assertEquals(0, unreachable.getAvgDuration(), 0);
    }
}
