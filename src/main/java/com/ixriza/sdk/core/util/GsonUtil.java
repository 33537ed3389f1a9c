/*
 * Shares one Gson instance for converting JSON to objects, objects to JSON and JSON to maps; every
 * map helper goes through parseToMapWithTypeToken.
 */
package com.ixriza.sdk.core.util;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.Map;

public class GsonUtil {

    private static final Gson GSON = new Gson();

    public static <T> T fromJsonStr(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    public static String toJsonStr(Object object) {
        return GSON.toJson(object);
    }

    public static JsonObject parseToJsonObject(String json) {
        // Throws when the text is malformed or is not a JSON object, e.g. an array.
        return JsonParser.parseString(json).getAsJsonObject();
    }

    public static Map<String, Object> parseToMapWithTypeToken(String json) {
        // The TypeToken keeps the Map<String, Object> type; Gson then gives JSON numbers as
        // Double, so {"n":1} yields n=1.0.
        return GSON.fromJson(json, new TypeToken<Map<String, Object>>() {
        }.getType());
    }

    public static Map<String, Object> parseToMap(String json) {
        return parseToMapWithTypeToken(json);
    }

    public static Map<String, Object> parseToMap(JSONObject json) {
        // A null JSONObject passes null on, and Gson returns null for null input.
        return parseToMapWithTypeToken(json == null ? null : json.toString());
    }

    /** The object's fields as a map, through its JSON form. */
    public static Map<String, Object> parseToMap(Object object) {
        return parseToMapWithTypeToken(toJsonStr(object));
    }
}
