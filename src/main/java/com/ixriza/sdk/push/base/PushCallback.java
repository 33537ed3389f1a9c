package com.ixriza.sdk.push.base;

import java.util.Map;

/** The game's listener for remote pushes whose action the SDK does not handle itself. */
public interface PushCallback {

    /** data: the push's data object (JSON numbers as Double). */
    void onHandlePush(String action, Map<String, Object> data);
}
