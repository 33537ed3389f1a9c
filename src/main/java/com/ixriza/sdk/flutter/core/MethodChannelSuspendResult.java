/*
 * Turns the reply to a Flutter MethodChannel call into the resumption of a Kotlin coroutine, so
 * native code can await a call it makes into Dart. success resumes with the raw value. error
 * resumes with a MethodChannelError failure that carries the code, message and details.
 * notImplemented resumes with a NotImplementedError failure.
 */
package com.ixriza.sdk.flutter.core;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ResultKt;

import io.flutter.plugin.common.MethodChannel;

import kotlin.NotImplementedError;
import kotlin.Result;
import kotlin.coroutines.Continuation;

public final class MethodChannelSuspendResult implements MethodChannel.Result {

    private final Continuation<Object> continuation;

    public MethodChannelSuspendResult(Continuation<Object> continuation) {
        Intrinsics.checkNotNullParameter(continuation, "continuation");
        this.continuation = continuation;
    }

    public void error(String errorCode, String errorMessage, Object errorDetails) {
        Intrinsics.checkNotNullParameter(errorCode, "errorCode");
        Continuation<Object> continuation = this.continuation;
        Result.Companion companion = Result.Companion;
        // createFailure wraps the throwable so that resumeWith rethrows it at the suspension point
        // instead of returning it.
        continuation.resumeWith(ResultKt.createFailure((Throwable)new MethodChannelError(errorCode, errorMessage, errorDetails)));
    }

    public void notImplemented() {
        Continuation<Object> continuation = this.continuation;
        Result.Companion companion = Result.Companion;
        continuation.resumeWith(ResultKt.createFailure((Throwable)new NotImplementedError()));
    }

    public void success(Object result) {
        Continuation<Object> continuation = this.continuation;
        Result.Companion companion = Result.Companion;
        // A raw value passed to resumeWith counts as success, so the awaiting code receives it
        // unchanged, including null.
        continuation.resumeWith(result);
    }
}
