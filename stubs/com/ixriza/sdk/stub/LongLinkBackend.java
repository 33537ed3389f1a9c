package com.ixriza.sdk.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.protobuf.LongLink;
import com.sun.net.httpserver.HttpExchange;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.IOException;

/**
 * Stand-in for the SDK backend's long-link side, which can't be had here. On AccountBackend's
 * server under /longlink/ it answers com.ixriza.sdk.longlink.LongLinkApiService's fetchIpList
 * with the MQTT broker addresses: one, the broker on this machine (Debian's mosquitto; host and
 * port: system properties ixriza.broker.host and ixriza.broker.port, else 127.0.0.1 and 1883).
 * Like the backend, it sends notices to the apps' topics on that broker ({@link #publish}).
 */
public final class LongLinkBackend {

    static final String PATH = "/longlink/";

    private final AccountBackend envelope;

    LongLinkBackend(AccountBackend envelope) {
        this.envelope = envelope;
    }

    public static String brokerHost() {
        return System.getProperty("ixriza.broker.host", "127.0.0.1");
    }

    public static int brokerPort() {
        return Integer.getInteger("ixriza.broker.port", 1883);
    }

    /** Sends a notice ({@code custom}: "res://action=...&data={...}") on a topic, at QoS 0. */
    public static void publish(String topic, String custom) throws MqttException {
        MqttClient client = new MqttClient("tcp://" + brokerHost() + ":" + brokerPort(),
                "longlink-backend-" + System.nanoTime(), new MemoryPersistence());
        client.connect();
        try {
            client.publish(topic, LongLink.Notice.newBuilder().setCustom(custom).build().toByteArray(), 0, false);
        } finally {
            client.disconnect();
            client.close();
        }
    }

    void handle(HttpExchange exchange) throws IOException {
        String call = exchange.getRequestURI().getPath().substring(PATH.length());
        exchange.getRequestBody().readAllBytes();
        JsonObject reply;
        if (call.equals("fetchIpList")) {
            JsonObject broker = new JsonObject();
            broker.addProperty("ip", brokerHost());
            broker.addProperty("port", brokerPort());
            broker.addProperty("retryCount", 0);
            broker.addProperty("status", 1);
            JsonArray list = new JsonArray();
            list.add(broker);
            reply = envelope.ok(list);
        } else {
            reply = envelope.error("NOT_FOUND", "unknown call " + call);
        }
        AccountBackend.reply(exchange, reply.toString());
    }
}
