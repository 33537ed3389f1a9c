/*
 * Sends an FLTCommonResult back to Flutter by converting it to a map and passing it to
 * SafeResult.success, so even failure results reach the Dart side as a normal success reply.
 */
package com.ixriza.sdk.flutter.core;

import kotlin.jvm.internal.Intrinsics;

public final class ResultCallback<T> {

    private final SafeResult safeResult;

    public ResultCallback(SafeResult safeResult) {
        Intrinsics.checkNotNullParameter(safeResult, "safeResult");
        this.safeResult = safeResult;
    }

    public final void result(FLTCommonResult<T> data) {
        Intrinsics.checkNotNullParameter(data, "data");
        this.safeResult.success(data.toMap());
    }
}
