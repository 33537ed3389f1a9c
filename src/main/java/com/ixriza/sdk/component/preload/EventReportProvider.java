package com.ixriza.sdk.component.preload;

import java.util.Map;

/** Where the preload engine (v1) reports its failures; the SDK's logger when none is set. */
public interface EventReportProvider {
    void report(String event, Map<String, String> properties);
}
