package com.ixriza.sdk.flutter.core;

import kotlin.jvm.internal.Intrinsics;

import kotlin.Result;
import kotlin.coroutines.Continuation;

/**
 * Variant for SDK calls without a payload. Success always resumes with the shared SUCCESS result,
 * and failures resume with a result value, never an exception.
 */
public final class FLTCommonResultContinuationCallbackOfNothing {

    private final Continuation<FLTCommonResult> continuation;

    public FLTCommonResultContinuationCallbackOfNothing(Continuation<? super FLTCommonResult> continuation) {
        Intrinsics.checkNotNullParameter(continuation, "continuation");
        this.continuation = (Continuation<FLTCommonResult>) continuation;
    }

    public void onException(Throwable ex) {
        Continuation<FLTCommonResult> continuation = this.continuation;
        Result.Companion companion = Result.Companion;
        continuation.resumeWith(FLTCommonResult.Companion.failure(ex));
    }

    public void onFailed(int code) {
        Continuation<FLTCommonResult> continuation = this.continuation;
        Result.Companion companion = Result.Companion;
        continuation.resumeWith(new FLTCommonResult<>(code, null, null, null, 14, null));
    }

    /**
     * The argument is ignored. A non-null argument fails the cast to Void, so untyped callers pass
     * null.
     */
    public void onSuccess(Object result) {
        onSuccess((Void) result);
    }

    public void onSuccess(Void result) {
        Continuation<FLTCommonResult> continuation = this.continuation;
        Result.Companion companion = Result.Companion;
        continuation.resumeWith(FLTCommonResult.Companion.getSUCCESS());
    }
}
