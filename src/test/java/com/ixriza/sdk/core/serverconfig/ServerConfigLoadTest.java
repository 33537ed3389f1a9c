/*
 * Starts the example game against a server config stub with net tracing off. It checks that the
 * config manager holds the served values, that the loaded event is posted once, and that no net
 * trace manager is made and no report is sent. An EventBus subscriber counts the loaded events. It
 * is registered before start, so it cannot miss the post.
 */
package com.ixriza.sdk.core.serverconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixriza.example.GameActivity;
import com.ixriza.sdk.MainLooperAwait;
import com.ixriza.sdk.component.networkanalytics.NetTraceManager;
import com.ixriza.sdk.stub.ConfigBackend;
import com.ixriza.sdk.user.facebook.ServerConfigLoadedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ServerConfigLoadTest {

    /**
     * Public and static with a public subscribe method so EventBus can find and call it. count is
     * read after the main-looper wait.
     */
    public static class Arrivals {
        int count;

        @Subscribe
        public void onEvent(ServerConfigLoadedEvent event) {
            count++;
        }
    }

    @Test
    public void theServersConfigIsHeldAfterInitAndWithNetTraceOffNothingIsPinged() {
        ConfigBackend.setServerConfig("{\"fbType\":\"gaming\",\"h5Domain\":[\"pages.example\"],\"fpRule\":3,"
                + "\"netTraceEnable\":false,\"netIpList\":[\"127.0.0.1\"],\"pullMsgBySlientNotify\":false}");
        Arrivals arrivals = new Arrivals();
        EventBus.getDefault().register(arrivals);

        Robolectric.buildActivity(GameActivity.class).setup();
        // Waits for the first event. The later check for exactly one then shows start posted it
        // only once.
        MainLooperAwait.await(() -> arrivals.count > 0);

        ServerConfig config = ServerConfigManager.getInstance().getServerConfig();
        assertEquals("gaming", config.getFbType());
        assertEquals(Arrays.asList("pages.example"), config.getH5Domain());
        assertEquals(3, config.getFpRule());
        assertEquals(false, config.isPullMsgBySlientNotify());
        assertEquals(1, arrivals.count);
        // With netTraceEnable false, the static instance stays null and the backend gets no
        // reports, even though an address list is served.
        assertNull(NetTraceManager.instance);
        assertTrue(ConfigBackend.reports().isEmpty());
    }
}
