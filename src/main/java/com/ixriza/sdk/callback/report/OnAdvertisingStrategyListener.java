package com.ixriza.sdk.callback.report;

import org.json.JSONObject;

/**
 * Answer to an advertising-strategy fetch: whether the fetch succeeded, whether the player matched
 * the strategy, and the server's response.
 */
public interface OnAdvertisingStrategyListener {

    void onAdvertisingStrategy(boolean success, boolean match, JSONObject response);
}
