package com.ixriza.sdk.callback.push;

import java.util.Map;

/** Answers a query of the push switches: each switch set so far, by name. */
public interface QueryPushSwitchCallback {

    void onQueryPushSwitch(Map<String, Boolean> switches);
}
