package com.ixriza.sdk.stub;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the SDK's CTK report backend, which can't be had here: the calls of
 * com.ixriza.ctk.http.report.ReportApiService under /report/ on AccountBackend's server, in the
 * same envelope. reportEvent takes a batch ({remain, max_size, loglist, appid, ts, sign}) and
 * keeps it for a test or the example to read; advertisingStrategyCheck answers {"flag": 1} when
 * the query's plan and match_item are a strategy set with setStrategy, else {"flag": 0}. A call
 * without appid, ts and sign is refused (SIGN_MISSING).
 */
public final class ReportBackend implements HttpHandler {

    public static final String PATH = "/report/";

    private static volatile ReportBackend current;

    private final AccountBackend envelope;
    private final Gson gson = new Gson();
    private final List<JsonObject> batches = new ArrayList<>();
    private final Map<String, String> strategies = new ConcurrentHashMap<>();

    ReportBackend(AccountBackend envelope) {
        this.envelope = envelope;
        current = this;
    }

    /** The stand-in of the running server (AccountBackend.start()). */
    public static ReportBackend current() {
        return current;
    }

    /** The batches received so far, oldest first. */
    public synchronized List<JsonObject> batches() {
        return new ArrayList<>(batches);
    }

    /** Players with this plan's match_item match it. */
    public void setStrategy(String plan, String matchItem) {
        strategies.put(plan, matchItem);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String call = exchange.getRequestURI().getPath().substring(PATH.length());
        JsonObject params = "GET".equals(exchange.getRequestMethod())
                ? query(exchange.getRequestURI().getRawQuery())
                : AccountBackend.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        JsonObject reply;
        if (!params.has("appid") || !params.has("ts") || !params.has("sign")) {
            reply = envelope.error("SIGN_MISSING", "unsigned request");
        } else if (call.equals("reportEvent")) {
            synchronized (this) {
                batches.add(params);
            }
            reply = envelope.ok(null);
        } else if (call.equals("advertisingStrategyCheck")) {
            String plan = params.has("plan") ? params.get("plan").getAsString() : "";
            String item = params.has("match_item") ? params.get("match_item").getAsString() : "";
            JsonObject data = new JsonObject();
            data.addProperty("flag", item.equals(strategies.get(plan)) ? 1 : 0);
            reply = envelope.ok(data);
        } else {
            reply = envelope.error("NOT_FOUND", "unknown call " + call);
        }
        AccountBackend.reply(exchange, gson.toJson(reply));
    }

    private static JsonObject query(String raw) {
        JsonObject params = new JsonObject();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.addProperty(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }
}
