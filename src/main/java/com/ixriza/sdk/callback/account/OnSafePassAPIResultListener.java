package com.ixriza.sdk.callback.account;

import java.util.Map;

/**
 * Answer of the safe-password calls of IxriZaAccount. On failure the map holds "errorCode"
 * (and "errorMsg" where the backend gave one).
 */
public interface OnSafePassAPIResultListener {
    void OnSafePassAPIResult(boolean success, Map<String, Object> result);
}
