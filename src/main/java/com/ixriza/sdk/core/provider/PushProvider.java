package com.ixriza.sdk.core.provider;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

/** The push module's token for this device. */
public class PushProvider {

    /**
     * Firebase Messaging's token once it has one, else "" (no token yet, or Firebase not set up);
     * never waits.
     */
    public static String getPushToken() {
        try {
            Task<String> task = FirebaseMessaging.getInstance().getToken();
            return task.isComplete() && task.isSuccessful() && task.getResult() != null ? task.getResult() : "";
        } catch (RuntimeException e) {
            return "";
        }
    }
}
