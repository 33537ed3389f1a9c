package com.ixriza.sdk.flutter.core;

/** Dart answered a native call with an error: its code, message and details. */
public final class MethodChannelError extends Exception {

    public final String errorCode;
    public final Object errorDetails;

    public MethodChannelError(String errorCode, String errorMessage, Object errorDetails) {
        super(errorCode + (errorMessage == null ? "" : ": " + errorMessage));
        this.errorCode = errorCode;
        this.errorDetails = errorDetails;
    }
}
