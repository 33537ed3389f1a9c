package com.ixriza.sdk.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the SDK's billing server, which can't be had here; it answers on the account
 * backend's server (AccountBackend) under {@link #PATH}, in the same envelope. The calls of
 * com.ixriza.sdk.billing.internal.api.BillingApiService (validatePurchase,
 * validateRewardPurchase, validateSubscription: the server check of a purchase;
 * querySubscriptions) and BillingReportService (reportToKafka).
 * The store tells the real server of paid orders; here {@link #orderPaid} does. A check passes
 * (status 1, then 2 once delivered) when the request carries a paid order's id; otherwise it
 * fails: an unpaid order, or a request without the order.
 */
public final class BillingBackend implements HttpHandler {

    public static final String PATH = "/billing/";

    private static volatile BillingBackend running;

    private final AccountBackend envelope;
    /** order id → checks passed so far */
    private final Map<String, AtomicInteger> paidOrders = new ConcurrentHashMap<>();
    /** call → requests received */
    private final Map<String, AtomicInteger> calls = new ConcurrentHashMap<>();

    BillingBackend(AccountBackend envelope) {
        this.envelope = envelope;
        running = this;
    }

    /** The stand-in on the running account backend, or null before it starts. */
    public static BillingBackend get() {
        return running;
    }

    /** The store's notice of a paid order. */
    public void orderPaid(String orderId) {
        paidOrders.putIfAbsent(orderId, new AtomicInteger());
    }

    /** How many requests of a call came in. */
    public int requests(String call) {
        AtomicInteger count = calls.get(call);
        return count == null ? 0 : count.get();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String call = exchange.getRequestURI().getPath().substring(PATH.length());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        calls.computeIfAbsent(call, k -> new AtomicInteger()).incrementAndGet();
        JsonObject reply;
        switch (call) {
            case "validatePurchase":
            case "validateRewardPurchase":
            case "validateSubscription":
                reply = validate(body);
                break;
            case "querySubscriptions":
                // No subscription of the player is known here.
                reply = envelope.ok(new JsonArray());
                break;
            case "reportToKafka":
                reply = envelope.ok(null);
                break;
            default:
                reply = envelope.error("NOT_FOUND", "unknown call " + call);
        }
        AccountBackend.reply(exchange, reply.toString());
    }

    private JsonObject validate(String body) {
        Set<String> values = ConcurrentHashMap.newKeySet();
        try {
            collect(JsonParser.parseString(body), values);
        } catch (RuntimeException ignored) {
            // not JSON: no order in it
        }
        for (Map.Entry<String, AtomicInteger> order : paidOrders.entrySet()) {
            if (values.contains(order.getKey())) {
                JsonObject result = new JsonObject();
                result.addProperty("orderId", order.getKey());
                result.addProperty("status", order.getValue().getAndIncrement() == 0 ? 1 : 2);
                return envelope.ok(result);
            }
        }
        return envelope.error("ORDER_NOT_PAID", "the request names no paid order");
    }

    private static void collect(JsonElement element, Set<String> values) {
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                collect(entry.getValue(), values);
            }
        } else if (element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) {
                collect(item, values);
            }
        } else if (element.isJsonPrimitive()) {
            values.add(element.getAsString());
        }
    }
}
