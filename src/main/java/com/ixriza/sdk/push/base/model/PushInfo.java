package com.ixriza.sdk.push.base.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A push as the SDK reads it: the custom part of its data (the key "custom" of a remote message's
 * data, or of the extras of the intent a tapped notification opens), JSON
 * {"action": ..., "data": ...}, where data is a JSON object or its text.
 */
public class PushInfo {

    public static final String KEY_CUSTOM = "custom";

    private final CustomInfo customInfo;

    public PushInfo(CustomInfo customInfo) {
        this.customInfo = customInfo;
    }

    /** null when custom is empty or no JSON object. */
    public static PushInfo parse(String custom) {
        if (TextUtils.isEmpty(custom)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(custom);
            Object data = json.opt("data");
            return new PushInfo(new CustomInfo(json.optString("action"), data == null || data == JSONObject.NULL ? null : data.toString()));
        } catch (JSONException e) {
            return null;
        }
    }

    public CustomInfo getCustomInfo() {
        return customInfo;
    }

    public static class CustomInfo {

        private final String action;
        private final String data;

        public CustomInfo(String action, String data) {
            this.action = action;
            this.data = data;
        }

        public String getAction() {
            return action;
        }

        /** The data as JSON text. */
        public String getData() {
            return data;
        }

        /** The custom part as it is carried in a push's data. */
        public String toJson() {
            try {
                return new JSONObject().put("action", action).put("data", data).toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
