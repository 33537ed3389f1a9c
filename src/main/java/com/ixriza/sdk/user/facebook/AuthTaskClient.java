package com.ixriza.sdk.user.facebook;

import android.os.Bundle;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskUtil;
import com.google.android.gms.tasks.TaskCompletionSource;

/** Ends an auth call's task with what the auth service answered (AuthResultCallback). */
public class AuthTaskClient {

    /** A successful status gives the task the data; any other fails it with an ApiException of the status. */
    @SuppressWarnings("unchecked")
    public static void completeTask(Status status, Bundle data, TaskCompletionSource callback) {
        TaskUtil.setResultOrApiException(status, data, (TaskCompletionSource<Bundle>) callback);
    }
}
