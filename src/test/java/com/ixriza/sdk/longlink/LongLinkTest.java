package com.ixriza.sdk.longlink;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixriza.example.GameActivity;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.service.provider.LongLinkProviderService;
import com.ixriza.sdk.stub.LongLinkBackend;
import com.ixriza.sdk.user.facebook.ServiceLocator;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import kotlin.Unit;

/**
 * The long link from the example game's start, against the MQTT broker on this machine
 * (mosquitto on 127.0.0.1:1883), whose address the backend stand-in answers.
 */
@RunWith(RobolectricTestRunner.class)
public class LongLinkTest {

    private final List<String> received = new CopyOnWriteArrayList<>();
    private String single;
    private String all;

    @Before
    public void start() {
        single = startWithHandler(received);
        all = IxriZaCore.getGameAppId() + "_notification_all";
    }

    /** Starts the example game with a handler for "persist_err" that notes what it gets; the single topic. */
    static String startWithHandler(List<String> received) {
        Robolectric.buildActivity(GameActivity.class).setup();
        ServiceLocator.getService(LongLinkProviderService.class).registerActionHandler("persist_err", (topic, data) -> {
            received.add(topic + " " + data);
            return Unit.INSTANCE;
        });
        return IxriZaCore.getGameAppId() + "_notification_single";
    }

    /**
     * Sends the notice each second until the handler got what is expected (the link is then
     * connected and subscribed); a notice sent again meanwhile may arrive twice.
     */
    static void sendUntilReceived(List<String> received, String topic, String custom, String expected, long seconds)
            throws MqttException {
        long end = System.currentTimeMillis() + seconds * 1000;
        while (!received.contains(expected)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the notice didn't reach its handler in " + seconds + " s");
            }
            LongLinkBackend.publish(topic, custom);
            for (int i = 0; i < 100 && !received.contains(expected); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    @Test
    public void theLinkSubscribesToBothTopicsAndHandsEachNoticeToTheHandlersOfItsAction() throws Exception {
        String expected = single + " {code=7, items=[1, a], more={x=null}}";
        sendUntilReceived(received, single, "res://action=persist_err&data={\"code\":7,\"items\":[1,\"a\"],\"more\":{\"x\":null}}",
                expected, 20);
        assertEquals(Collections.singleton(expected), new HashSet<>(received));

        // an action nobody registered, and a notice in another form, reach no handler
        LongLinkBackend.publish(all, "res://action=nobody&data={\"code\":1}");
        LongLinkBackend.publish(all, "persist_err {\"code\":2}");
        sendUntilReceived(received, all, "res://action=persist_err&data={\"code\":3}", all + " {code=3}", 10);
        assertEquals(Collections.singleton(all + " {code=3}"),
                received.stream().filter(notice -> notice.startsWith(all)).collect(Collectors.toSet()));
    }
}
