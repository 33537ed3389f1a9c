/*
 * Converts JSON text into plain Java collections. toMap and value call each other recursively to
 * depth.
 */
package com.ixriza.sdk.component.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class JsonUtil {

    private JsonUtil() {
    }

    /**
     * A JSON object's members, in order: nested objects as maps, arrays as lists, JSON null as
     * null. Throws JSONException for text that is no JSON object.
     */
    public static Map<String, Object> jsonToMap(String json) throws JSONException {
        return toMap(new JSONObject(json));
    }

    private static Map<String, Object> toMap(JSONObject object) throws JSONException {
        // A LinkedHashMap keeps the order in which keys() yields the members.
        Map<String, Object> map = new LinkedHashMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, value(object.get(key)));
        }
        return map;
    }

    private static Object value(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                list.add(value(array.get(i)));
            }
            return list;
        }
        // The JSONObject.NULL marker becomes Java null, and other values (strings, numbers,
        // booleans) pass through, so {"a":[1,{"b":null}]} gives {a=[1, {b=null}]}.
        return value == JSONObject.NULL ? null : value;
    }
}
