/*
 * Starts from a copy of CTKLibrary's fixed params and puts each named field over it, so a fixed
 * param with the same key, such as "ts", is replaced. The map is serialized with the shared Gson
 * and wrapped in an unsaved EventModel with id 0. That EventModel's what name is the event name.
 */
package com.ixriza.sdk.report.ctk;

import com.ixriza.ctk.CTKLibrary;
import com.ixriza.ctk.model.EventModel;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds one CTK event: its name and params, the app, player and device state CTKLibrary holds,
 * the session, the time, and CTKLibrary's fixed params.
 */
public final class EventModelFactory {

    private EventModelFactory() {
    }

    public static EventModel create(String eventName, Map<String, Object> params) {
        CTKLibrary ctk = CTKLibrary.getInstance();
        Map<String, Object> event = new HashMap<>(ctk.getLogReportFixedParams());
        event.put("event", eventName);
        // A null params map is sent as an empty JSON object rather than null.
        event.put("params", params == null ? new HashMap<>() : params);
        event.put("appid", ctk.getAppId());
        event.put("channel", ctk.getChannel());
        event.put("package", ctk.getPackageName());
        event.put("sdk_version", ctk.getSdkVersion());
        event.put("app_version", ctk.getAppVersion());
        event.put("game_version", ctk.getGameVersion());
        event.put("ltid", ctk.getLtid());
        event.put("uid", ctk.getUserId());
        event.put("serverid", ctk.getKingdomId());
        event.put("allianceid", ctk.getAllianceId());
        event.put("game_lang", ctk.getGameLang());
        event.put("device_lang", ctk.getDeviceLang());
        event.put("gl_vendor", ctk.getGlVendor());
        event.put("gl_render", ctk.getGlRender());
        event.put("gl_version", ctk.getGlVersion());
        // Empty if SessionTracker.init has not run yet.
        event.put("session_id", SessionTracker.getInstance().getSessionId());
        // Milliseconds here, unlike the seconds-based ts that RequestSigner adds.
        event.put("ts", System.currentTimeMillis());
        return new EventModel(0, eventName, GsonProvider.getInstance().getGson().toJson(event));
    }
}
