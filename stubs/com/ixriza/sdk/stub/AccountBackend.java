package com.ixriza.sdk.stub;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the SDK's own account (user-center) backend, which can't be had here.
 * A small HTTP server on localhost answering the paths of
 * com.ixriza.sdk.user.base.http.UserBaseApiService (named plainly after each call) from the
 * request it gets, in the envelope the SDK reads: isSuccess, rspData (URL-encoded JSON),
 * rtnCode, rtnMsg. The caller is known by the session and device headers that the SDK's
 * user-center client sends (UserRequestManager); call data comes as a JSON body.
 * Port: system property ixriza.backend.port, else {@link #DEFAULT_PORT}.
 */
public final class AccountBackend {

    public static final int DEFAULT_PORT = 18765;
    public static final String PATH = "/uc/";

    private static AccountBackend running;

    private final HttpServer server;
    private final Gson gson = new Gson();
    /** userId → account record */
    private final Map<String, JsonObject> accounts = new ConcurrentHashMap<>();
    /** sessionId → userId */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** deviceId → the visitor account's userId */
    private final Map<String, String> visitors = new ConcurrentHashMap<>();
    /** userId → personal info */
    private final Map<String, JsonObject> personalInfo = new ConcurrentHashMap<>();
    /** userId → safe password */
    private final Map<String, String> safePasswords = new ConcurrentHashMap<>();

    public static int port() {
        return Integer.getInteger("ixriza.backend.port", DEFAULT_PORT);
    }

    /** Starts the server once per process; later calls return the running one. */
    public static synchronized AccountBackend start() {
        if (running == null) {
            try {
                running = new AccountBackend(port());
            } catch (IOException e) {
                throw new IllegalStateException("account backend stand-in: port " + port(), e);
            }
        }
        return running;
    }

    private AccountBackend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PATH, this::handle);
        server.start();
    }

    /** What the user did elsewhere (e.g. in the user center on another device): binds an email. */
    public void bindEmail(String userId, String email) {
        JsonObject account = accounts.get(userId);
        if (account != null) {
            account.addProperty("name", email);
            account.addProperty("email", email);
            account.addProperty("isGuest", false);
        }
    }

    /** What the user did elsewhere: sets the account's safe password. */
    public void setSafePassword(String userId, String password) {
        safePasswords.put(userId, password);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String call = exchange.getRequestURI().getPath().substring(PATH.length());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject params = body.isEmpty() ? new JsonObject() : parseObject(body);
        String device = exchange.getRequestHeaders().getFirst("X-Device-Id");
        String session = exchange.getRequestHeaders().getFirst("X-Session-Id");
        String userId = session == null ? null : sessions.get(session);
        JsonObject reply;
        switch (call) {
            case "visitorLogin":
                reply = visitorLogin(device, false);
                break;
            case "visitorRegister":
                reply = visitorLogin(device, true);
                break;
            case "sessionLogin":
                reply = userId == null ? error("SESSION_INVALID", "session expired") : ok(accounts.get(userId));
                break;
            case "getPersonalInfo":
                reply = userId == null ? error("SESSION_INVALID", "session expired") : ok(personalInfo(userId));
                break;
            case "setPersonalInfo":
                reply = userId == null ? error("SESSION_INVALID", "session expired") : setPersonalInfo(userId, params);
                break;
            case "getSafePasswordStatus":
                reply = userId == null ? error("SESSION_INVALID", "session expired") : safePasswordStatus(userId);
                break;
            case "checkSafePassword":
                reply = userId == null ? error("SESSION_INVALID", "session expired") : checkSafePassword(userId, params);
                break;
            case "platformLogin":
            case "platformBind":
                // A platform token is verified with the platform's servers, which can't be reached here.
                reply = error("PLATFORM_UNREACHABLE", "the platform's servers can't be reached to verify the token");
                break;
            case "collectDeviceInfo":
                reply = ok(null);
                break;
            default:
                reply = error("NOT_FOUND", "unknown call " + call);
        }
        byte[] out = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonObject visitorLogin(String device, boolean newAccount) {
        if (device == null || device.isEmpty()) {
            return error("PARAM_ERROR", "no device id");
        }
        String userId = newAccount ? null : visitors.get(device);
        if (userId == null) {
            userId = String.valueOf(100000 + accounts.size() + 1);
            JsonObject account = new JsonObject();
            account.addProperty("userId", userId);
            account.addProperty("isGuest", true);
            accounts.put(userId, account);
            visitors.put(device, userId);
        }
        JsonObject account = accounts.get(userId);
        String sessionId = UUID.randomUUID().toString();
        sessions.put(sessionId, userId);
        account.addProperty("sessionId", sessionId);
        return ok(account);
    }

    private JsonObject personalInfo(String userId) {
        return personalInfo.computeIfAbsent(userId, id -> {
            JsonObject info = new JsonObject();
            info.addProperty("userid", id);
            return info;
        });
    }

    private JsonObject setPersonalInfo(String userId, JsonObject params) {
        JsonObject info = personalInfo(userId);
        for (Map.Entry<String, com.google.gson.JsonElement> e : params.entrySet()) {
            if (!e.getKey().isEmpty() && !"userid".equals(e.getKey())) {
                info.add(e.getKey(), e.getValue());
            }
        }
        return ok(info);
    }

    private JsonObject safePasswordStatus(String userId) {
        JsonObject status = new JsonObject();
        status.addProperty("isSet", safePasswords.containsKey(userId));
        return ok(status);
    }

    private JsonObject checkSafePassword(String userId, JsonObject params) {
        String stored = safePasswords.get(userId);
        if (stored == null) {
            return error("SAFE_PASSWORD_NOT_SET", "no safe password set");
        }
        String given = params.has("password") ? params.get("password").getAsString() : "";
        JsonObject result = new JsonObject();
        result.addProperty("isCorrect", stored.equals(given));
        return ok(result);
    }

    private JsonObject parseObject(String body) {
        try {
            return JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private JsonObject ok(JsonObject data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("isSuccess", true);
        reply.addProperty("rtnCode", "0");
        reply.addProperty("rtnMsg", "");
        reply.addProperty("rspData", data == null ? "" : URLEncoder.encode(gson.toJson(data), StandardCharsets.UTF_8));
        return reply;
    }

    private JsonObject error(String code, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("isSuccess", false);
        reply.addProperty("rtnCode", code);
        reply.addProperty("rtnMsg", msg);
        reply.addProperty("rspData", "");
        return reply;
    }
}
