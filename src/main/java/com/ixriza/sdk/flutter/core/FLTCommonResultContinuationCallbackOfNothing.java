/*
 * A continuation-backed callback for SDK calls that report no data: success resumes with the
 * shared SUCCESS result, and failures resume with a code-based or exception-based FLTCommonResult.
 */
package com.ixriza.sdk.flutter.core;

import kotlin.jvm.internal.Intrinsics;

import kotlin.coroutines.Continuation;

public final class FLTCommonResultContinuationCallbackOfNothing {

    private final Continuation<FLTCommonResult> continuation;

    public FLTCommonResultContinuationCallbackOfNothing(Continuation<? super FLTCommonResult> continuation) {
        Intrinsics.checkNotNullParameter(continuation, "continuation");
        this.continuation = (Continuation<FLTCommonResult>) continuation;
    }

    public void onException(Throwable ex) {
        continuation.resumeWith(FLTCommonResult.Companion.failure(ex));
    }

    public void onFailed(int code) {
        continuation.resumeWith(new FLTCommonResult<>(code));
    }

    /**
     * Untyped entry point: the cast to Void succeeds only for null, so any non-null argument
     * throws ClassCastException before anything is resumed.
     */
    public void onSuccess(Object result) {
        onSuccess((Void) result);
    }

    public void onSuccess(Void result) {
        continuation.resumeWith(FLTCommonResult.Companion.getSUCCESS());
    }
}
