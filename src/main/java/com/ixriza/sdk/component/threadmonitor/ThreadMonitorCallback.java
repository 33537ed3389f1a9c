package com.ixriza.sdk.component.threadmonitor;

import java.util.Map;

/** Receives the thread monitor's findings. */
public interface ThreadMonitorCallback {

    /** The monitor itself failed. */
    void onError(Throwable throwable);

    /** The process's live threads went past the limit; the map describes them. */
    void onLimitTriggered(Map<String, String> map);
}
