package com.ixriza.sdk.stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixriza.sdk.component.networkanalytics.http.NetTraceProto.NetTraceReport;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the SDK backend's server config and network trace calls, which can't be had here;
 * on the account backend's server (AccountBackend registers it), in its envelope.
 * "/config/getServerConfig" answers with the config this stand-in holds ({} until a test or the
 * example sets one: the SDK then keeps its defaults). "/nettrace/networkReport" reads the
 * protobuf NetTraceReport it receives and keeps it (reports()).
 */
public final class ConfigBackend {

    public static final String CONFIG_PATH = "/config/";
    public static final String NET_TRACE_PATH = "/nettrace/";

    private static volatile JsonObject serverConfig = new JsonObject();
    private static final List<NetTraceReport> reports = new CopyOnWriteArrayList<>();

    static void install(AccountBackend backend, HttpServer server) {
        server.createContext(CONFIG_PATH, exchange -> {
            String call = exchange.getRequestURI().getPath().substring(CONFIG_PATH.length());
            exchange.getRequestBody().readAllBytes();
            AccountBackend.reply(exchange, ("getServerConfig".equals(call) ? backend.ok(serverConfig)
                    : backend.error("NOT_FOUND", "unknown call " + call)).toString());
        });
        server.createContext(NET_TRACE_PATH, exchange -> {
            String call = exchange.getRequestURI().getPath().substring(NET_TRACE_PATH.length());
            JsonObject answer;
            if (!"networkReport".equals(call)) {
                answer = backend.error("NOT_FOUND", "unknown call " + call);
            } else {
                try {
                    reports.add(NetTraceReport.parseFrom(exchange.getRequestBody().readAllBytes()));
                    answer = backend.ok(null);
                } catch (IOException e) {
                    answer = backend.error("BAD_REPORT", "not a NetTraceReport: " + e.getMessage());
                }
            }
            AccountBackend.reply(exchange, answer.toString());
        });
    }

    /** The server config the stand-in answers with from now on (JSON of the SDK's ServerConfig). */
    public static void setServerConfig(String json) {
        serverConfig = JsonParser.parseString(json).getAsJsonObject();
    }

    /** The network trace reports received so far, oldest first. */
    public static List<NetTraceReport> reports() {
        return new ArrayList<>(reports);
    }
}
