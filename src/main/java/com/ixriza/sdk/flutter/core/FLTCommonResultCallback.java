/*
 * Turns SDK success, failure and exception signals into FLTCommonResult values and sends each one
 * through a ResultCallback, which converts it into a map for the Flutter side. An optional handler
 * lets a caller build a custom result from successful data. When there is no handler, or the
 * handler returns null, the data is wrapped with CODE_SUCCESS. Each event method sends one result,
 * so callers should report a single outcome per call.
 */
package com.ixriza.sdk.flutter.core;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.functions.Function1;

public final class FLTCommonResultCallback<T> {

    private final ResultCallback<T> resultCallback;
    /**
     * May be null when the object is built through the default-argument constructors.
     */
    private final Function1<T, FLTCommonResult<T>> handler;

    public FLTCommonResultCallback(ResultCallback<T> resultCallback, Function1<? super T, FLTCommonResult<T>> handler) {
        Intrinsics.checkNotNullParameter(resultCallback, "resultCallback");
        this.resultCallback = resultCallback;
        this.handler = (Function1<T, FLTCommonResult<T>>) handler;
    }

    // Default-argument form: bit 2 of the mask leaves the handler unset
    public FLTCommonResultCallback(ResultCallback resultCallback, Function1 handler, int mask, DefaultConstructorMarker marker) {
        // Example: with mask 2 (binary 10), (2 & 2) != 0, so the handler is null whatever argument
        // was passed.
        this(resultCallback, (mask & 2) != 0 ? null : handler);
    }

    public FLTCommonResultCallback(SafeResult safeResult, Function1<? super T, FLTCommonResult<T>> handler) {
        this(new ResultCallback<T>(safeResult), handler);
    }

    // Default-argument form: bit 2 of the mask leaves the handler unset
    public FLTCommonResultCallback(SafeResult safeResult, Function1 handler, int mask, DefaultConstructorMarker marker) {
        this(safeResult, (mask & 2) != 0 ? null : handler);
    }


    public void onException(Throwable ex) {
        // The failure result is built from the throwable by FLTCommonResult's companion.
        this.resultCallback.result(FLTCommonResult.Companion.failure(ex));
    }

    public void onFailed(int code) {
        this.resultCallback.result(new FLTCommonResult<>(code));
    }

    public void onSuccess(T data) {
        FLTCommonResult<T> result;
        // The handler runs only when it is present, and a null return falls back to the default
        // success wrap.
        if (handler == null || (result = handler.invoke(data)) == null) {
            result = new FLTCommonResult<>(FLTCommonResult.CODE_SUCCESS, data);
        }
        resultCallback.result(result);
    }
}
