/*
 * Hands a status and an optional bundle, received through the zzb override, to
 * AuthTaskClient.completeTask along with the TaskCompletionSource given at construction.
 */
package com.ixriza.sdk.user.facebook;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.auth.zzj;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class AuthResultCallback extends zzj {
  public final TaskCompletionSource callback;

  public AuthResultCallback(
      AuthTaskClient client,
      TaskCompletionSource callback) {
    this.callback = callback;
  }

  @Override
  public final void zzb(Status status, @Nullable Bundle data) {
    // The result is settled by AuthTaskClient, not by this class.
    AuthTaskClient.completeTask(status, data, callback);
  }
}
