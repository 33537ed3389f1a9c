/*
 * Uses the same outcome mapping as the result-callback variant, but resumes a Kotlin coroutine
 * continuation with the FLTCommonResult instead of sending it to Flutter, so suspend code can
 * await an SDK call. The optional handler converts success data; without a handler, or when it
 * returns null, the raw data is wrapped in a CODE_SUCCESS result. A continuation may be resumed
 * only once, so each instance should receive only one of the three calls.
 */
package com.ixriza.sdk.flutter.core;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

public final class FLTCommonResultContinuationCallback<T> {

    private final Continuation<FLTCommonResult<T>> continuation;
    private final Function1<T, FLTCommonResult<T>> handler;

    public FLTCommonResultContinuationCallback(Continuation<? super FLTCommonResult<T>> continuation, Function1<? super T, FLTCommonResult<T>> handler) {
        Intrinsics.checkNotNullParameter(continuation, "continuation");
        this.continuation = (Continuation<FLTCommonResult<T>>) continuation;
        this.handler = (Function1<T, FLTCommonResult<T>>) handler;
    }

    // Default-argument form: bit 2 of the mask leaves the handler unset
    public FLTCommonResultContinuationCallback(Continuation continuation, Function1 handler, int mask, DefaultConstructorMarker marker) {
        this(continuation, (mask & 2) != 0 ? null : handler);
    }

    public void onException(Throwable ex) {
        // The failure is passed to resumeWith as a plain value, not a Result failure, so the
        // awaiting code receives an FLTCommonResult rather than a thrown exception.
        continuation.resumeWith(FLTCommonResult.Companion.failure(ex));
    }

    public void onFailed(int code) {
        continuation.resumeWith(new FLTCommonResult<>(code));
    }

    public void onSuccess(T data) {
        FLTCommonResult<T> result = handler == null ? null : handler.invoke(data);
        if (result == null) {
            result = new FLTCommonResult<>(FLTCommonResult.CODE_SUCCESS, data);
        }
        continuation.resumeWith(result);
    }
}
