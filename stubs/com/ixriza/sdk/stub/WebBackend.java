package com.ixriza.sdk.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the backends of the SDK's web pages, which can't be had here: the support backend
 * (unread counts of customer service and community, the player's questionnaires, the page
 * templates to preload), the notice backend (unread notices by tab, the maintenance notice), the
 * template bundles, preload manifests and their files, and the pages themselves (a plain page per host). Context /web/ of the
 * account stand-in's server; calls are JSON bodies (the player is "playerId", or "uid" for
 * notices), answers in the SDK's envelope (isSuccess, rspData as URL-encoded JSON, rtnCode,
 * rtnMsg).
 */
public final class WebBackend {

    public static final String PATH = "/web/";

    private static WebBackend instance;

    private final Gson gson = new Gson();
    /** "faq:" or "community:" + playerId → unread count */
    private final Map<String, Integer> unread = new ConcurrentHashMap<>();
    /** playerId → questionnaires (id → url) */
    private final Map<String, JsonObject> questionnaires = new ConcurrentHashMap<>();
    /** templates to preload: url, file, version, bgColor */
    private final JsonArray templates = new JsonArray();
    /** bundle name → zip bytes */
    private final Map<String, byte[]> bundles = new ConcurrentHashMap<>();
    /** file name → content (preload manifests and their resources) */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** notices: id, navi, maintenance */
    private final List<JsonObject> notices = new CopyOnWriteArrayList<>();
    /** paths of the requests received, in order */
    private final List<String> requests = new CopyOnWriteArrayList<>();

    private final AccountBackend envelope;

    WebBackend(AccountBackend envelope) {
        this.envelope = envelope;
        instance = this;
    }

    /** The stand-in of the running account stand-in's server. */
    public static WebBackend get() {
        AccountBackend.start();
        return instance;
    }

    public void setUnreadCount(String kind, String playerId, int count) {
        unread.put(kind + ":" + playerId, count);
    }

    public void addQuestionnaire(String playerId, String id, String url) {
        questionnaires.computeIfAbsent(playerId, k -> new JsonObject()).addProperty(id, url);
    }

    /** Publishes a template (zip with Template/... is built from index.html) for the page URL. */
    public synchronized void publishTemplate(String pageUrl, String version, String indexHtml) throws IOException {
        String name = "template" + bundles.size() + ".zip";
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("index.html"));
            out.write(indexHtml.getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        bundles.put(name, zip.toByteArray());
        JsonObject info = new JsonObject();
        info.addProperty("url", pageUrl);
        info.addProperty("file", "http://127.0.0.1:" + AccountBackend.port() + PATH + "bundle/" + name);
        info.addProperty("version", version);
        info.addProperty("bgColor", "");
        templates.add(info);
    }

    /** Serves the content at the returned URL (a preload manifest or resource). */
    public String publishFile(String name, String content) {
        files.put(name, content.getBytes(StandardCharsets.UTF_8));
        return "http://127.0.0.1:" + AccountBackend.port() + PATH + "files/" + name;
    }

    public void addNotice(String id, String navi, boolean maintenance) {
        JsonObject notice = new JsonObject();
        notice.addProperty("id", id);
        notice.addProperty("navi", navi);
        notice.addProperty("maintenance", maintenance);
        notices.add(notice);
    }

    public List<String> requests() {
        return requests;
    }

    void handle(HttpExchange exchange) throws IOException {
        String call = exchange.getRequestURI().getPath().substring(PATH.length());
        requests.add(call);
        if (call.startsWith("bundle/")) {
            byte[] zip = bundles.get(call.substring("bundle/".length()));
            send(exchange, zip == null ? 404 : 200, "application/zip", zip == null ? new byte[0] : zip);
            return;
        }
        if (call.startsWith("files/")) {
            byte[] file = files.get(call.substring("files/".length()));
            send(exchange, file == null ? 404 : 200, "application/octet-stream", file == null ? new byte[0] : file);
            return;
        }
        if ("GET".equals(exchange.getRequestMethod())) {
            send(exchange, 200, "text/html", ("<html><body>" + call + "</body></html>").getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject params = AccountBackend.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String player = AccountBackend.str(params, "playerId");
        JsonObject reply;
        switch (call) {
            case "support/faqUnreadCount":
            case "support/communityUnreadCount": {
                String kind = call.startsWith("support/faq") ? "faq" : "community";
                JsonObject count = new JsonObject();
                count.addProperty("count", unread.getOrDefault(kind + ":" + player, 0));
                reply = envelope.ok(count);
                break;
            }
            case "support/questionnaire": {
                JsonObject answer = new JsonObject();
                answer.addProperty("type", 1);
                answer.add("data", questionnaires.getOrDefault(player, new JsonObject()));
                reply = envelope.ok(answer);
                break;
            }
            case "support/preloadConfig":
                reply = envelope.ok(templates);
                break;
            case "notice/unreadCount": {
                JsonObject counts = new JsonObject();
                for (JsonObject notice : notices) {
                    String navi = notice.get("navi").getAsString();
                    counts.addProperty(navi, (counts.has(navi) ? counts.get(navi).getAsInt() : 0) + 1);
                }
                JsonObject answer = new JsonObject();
                answer.add("unread", counts);
                reply = envelope.ok(answer);
                break;
            }
            case "notice/maintainNotice": {
                JsonObject answer = new JsonObject();
                for (JsonObject notice : notices) {
                    if (notice.get("maintenance").getAsBoolean()) {
                        answer.addProperty("id", notice.get("id").getAsString());
                    }
                }
                reply = envelope.ok(answer);
                break;
            }
            default:
                reply = envelope.error("NOT_FOUND", "unknown call " + call);
        }
        send(exchange, 200, "application/json", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }
}
