/*
 * Serializes a params map with the given Gson into a UTF-8 JSON request body for OkHttp.
 */
package com.ixriza.sdk.report.ctk;

import com.google.gson.Gson;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public final class RequestBodyFactory {

    /**
     * Parsed once and shared by every body this class builds.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private RequestBodyFactory() {
    }

    public static RequestBody create(Map<String, Object> params, Gson gson) {
        return RequestBody.create(gson.toJson(params), JSON);
    }
}
