package com.ixriza.sdk.entry;

import com.ixriza.sdk.component.logger.IxriZaLogger;

import java.util.Map;

/** The game's and the SDK's event reports. */
public class IxriZaReport {

    /** Reports an SDK event by id with its parameters. */
    public static void reportEvent(String eventId, Map<String, String> params) {
        IxriZaLogger.logInfo("report", eventId, params);
    }
}
