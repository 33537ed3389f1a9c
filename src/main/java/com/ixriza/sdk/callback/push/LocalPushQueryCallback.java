package com.ixriza.sdk.callback.push;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Map;

/** Answers a search of the pending local notifications. */
public interface LocalPushQueryCallback {

    /** Each pending notification found: notificationId, content and trigger, as it was added. */
    void onFindPush(@NonNull List<Map<String, Object>> data);
}
