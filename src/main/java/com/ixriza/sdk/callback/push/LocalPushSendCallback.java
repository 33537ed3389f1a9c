package com.ixriza.sdk.callback.push;

import androidx.annotation.NonNull;

/** Answers the adding of a local notification. */
public interface LocalPushSendCallback {

    /** isSuccess: the notification was scheduled; msg says why not otherwise. */
    void onSendPush(boolean isSuccess, @NonNull String msg);
}
