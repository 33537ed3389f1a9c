package com.ixriza.sdk.stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the SDK backend's file storage, on the account stand-in's server (context
 * {@link #PATH}): uploadLogs keeps each multipart upload as it came, under the name of its first
 * file, and answers with that name and its URL in the SDK's envelope.
 */
public final class FileBackend {

    public static final String PATH = "/upload/";
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    /** stored name → the upload's body */
    private static final Map<String, String> files = new ConcurrentHashMap<>();

    private FileBackend() {
    }

    /** The uploads received: stored name → body. */
    public static Map<String, String> files() {
        return files;
    }

    static void handle(HttpExchange exchange) throws IOException {
        String call = exchange.getRequestURI().getPath().substring(PATH.length());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String reply;
        Matcher name = FILE_NAME.matcher(body);
        if ("uploadLogs".equals(call) && name.find()) {
            String stored = System.currentTimeMillis() + "-" + name.group(1);
            files.put(stored, body);
            String data = "{\"fileName\":\"" + stored + "\",\"fileUrl\":\"http://127.0.0.1:" + AccountBackend.port()
                    + PATH + "files/" + stored + "\"}";
            reply = "{\"isSuccess\":true,\"rtnCode\":\"0\",\"rtnMsg\":\"\",\"rspData\":\""
                    + URLEncoder.encode(data, StandardCharsets.UTF_8) + "\"}";
        } else {
            reply = "{\"isSuccess\":false,\"rtnCode\":\"NO_FILE\",\"rtnMsg\":\"no file in " + call + "\",\"rspData\":\"\"}";
        }
        AccountBackend.reply(exchange, reply);
    }
}
