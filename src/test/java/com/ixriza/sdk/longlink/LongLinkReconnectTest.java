package com.ixriza.sdk.longlink;

import static com.ixriza.sdk.longlink.LongLinkTest.sendUntilReceived;
import static com.ixriza.sdk.longlink.LongLinkTest.startWithHandler;

import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.stub.LongLinkBackend;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The long link reconnects after the broker drops it (a JVM of its own: the link is a singleton). */
@RunWith(RobolectricTestRunner.class)
public class LongLinkReconnectTest {

    @Test
    public void afterTheBrokerDropsTheLinkItReconnects() throws Exception {
        List<String> received = new CopyOnWriteArrayList<>();
        String single = startWithHandler(received);
        sendUntilReceived(received, single, "res://action=persist_err&data={\"n\":1}", single + " {n=1}", 20);

        // A connection with the link's client id makes the broker drop the link; the session (clean
        // session off, as the link's) keeps its subscriptions.
        MqttConnectOptions options = new MqttConnectOptions();
        options.setCleanSession(false);
        MqttClient other = new MqttClient("tcp://" + LongLinkBackend.brokerHost() + ":" + LongLinkBackend.brokerPort(),
                IxriZaCore.getGameAppId() + "_" + IxriZaCore.getGamePlayerId(), new MemoryPersistence());
        other.connect(options);
        other.disconnect();
        other.close();

        // notices reach the handler again once the link is back (its first reconnect waits 10 s)
        sendUntilReceived(received, single, "res://action=persist_err&data={\"n\":2}", single + " {n=2}", 40);
    }
}
