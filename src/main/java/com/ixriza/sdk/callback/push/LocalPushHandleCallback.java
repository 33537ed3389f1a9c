package com.ixriza.sdk.callback.push;

import androidx.annotation.NonNull;

import java.util.Map;

/** The game's listener for its local notifications: one firing (shown) and one tapped. */
public interface LocalPushHandleCallback {

    /** The notification's alarm fired and it was shown. */
    int ACTION_RECEIVE = 0;
    /** The player tapped the notification, which opened the game. */
    int ACTION_CLICK = 1;

    /**
     * @param action ACTION_RECEIVE or ACTION_CLICK
     * @param data   the notification: notificationId, content and trigger, as it was added
     */
    void onHandlePush(int action, @NonNull Map<String, Object> data);
}
