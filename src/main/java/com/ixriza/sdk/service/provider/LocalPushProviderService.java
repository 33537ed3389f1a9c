package com.ixriza.sdk.service.provider;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.ixriza.sdk.callback.push.LocalPushHandleCallback;
import com.ixriza.sdk.callback.push.LocalPushQueryCallback;
import com.ixriza.sdk.callback.push.LocalPushSendCallback;

import java.util.List;
import java.util.Map;

/** The local notifications, found through ServiceLocator. */
public interface LocalPushProviderService extends IProvider {

    /**
     * Schedules a notification (replacing one with the same id). trigger: fireDate, the time to
     * show it in epoch seconds (none: now); timeInterval, seconds between repeats (none or 0: shown
     * once). content: title and body, kept whole for the listeners.
     */
    void sendPushMessage(int identifier, Map<String, Object> content, Map<String, Object> trigger, LocalPushSendCallback callback);

    /** The pending notifications among identifiers, or all of them when all is true. */
    void findLocalNotification(List<Integer> identifiers, boolean all, LocalPushQueryCallback callback);

    /** type 1: the pending ones only; 2: the ones shown only; otherwise both. */
    void removeLocalPush(List<Integer> identifiers, int type);

    void registerDidReceiveLocalMessageCallback(LocalPushHandleCallback callback);

    void removeReceiveLocalMessageCallback(LocalPushHandleCallback callback);

    /** A tapped local notification opened the game: data is the notification as JSON. */
    void onHandleMessage(String data);
}
