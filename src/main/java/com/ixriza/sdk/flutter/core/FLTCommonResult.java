/*
 * Every constructor ends in the four-argument one, so fields a caller leaves out are null. toMap
 * sends all four fields to Dart as one map. failure(Throwable) builds a failure from an exception,
 * and stringData builds a success that carries a string. Companion repeats the shared constants
 * and the two factories as instance methods, each one forwarding to the static member of the same
 * name.
 */
package com.ixriza.sdk.flutter.core;

import java.util.HashMap;
import java.util.Map;


/**
 * What a native service answers a Dart call with: a code (0 success), the data, and for failures
 * a message and details. It reaches Dart as a map (toMap) through the channel's success.
 */
public final class FLTCommonResult<T> {

    public static final int CODE_SUCCESS = 0;
    public static final int CODE_FAILURE = -1;

    /**
     * These are shared instances whose data, message and details are all null, so every caller
     * that returns one gets the same object.
     */
    public static final FLTCommonResult<Void> SUCCESS = new FLTCommonResult<>(CODE_SUCCESS);
    public static final FLTCommonResult<Void> FAILURE = new FLTCommonResult<>(CODE_FAILURE);
    public static final Companion Companion = new Companion();

    public final int code;
    public final T data;
    public final String message;
    public final Object details;

    public FLTCommonResult(int code, T data, String message, Object details) {
        this.code = code;
        this.data = data;
        this.message = message;
        this.details = details;
    }

    public FLTCommonResult(int code, T data) {
        this(code, data, null, null);
    }

    public FLTCommonResult(int code) {
        this(code, null, null, null);
    }

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    /**
     * Each key is put even when its value is null, so Dart always gets all four keys; SUCCESS, for
     * example, becomes {code: 0, data: null, message: null, details: null}.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>(4);
        map.put("code", code);
        map.put("data", data);
        map.put("message", message);
        map.put("details", details);
        return map;
    }

    /**
     * The message is the exception's own and may be null, and details is its class name, so an
     * IllegalStateException gives details "java.lang.IllegalStateException"; ex must not be null.
     */
    public static <T> FLTCommonResult<T> failure(Throwable ex) {
        return new FLTCommonResult<>(CODE_FAILURE, null, ex.getMessage(), ex.getClass().getName());
    }

    public static FLTCommonResult<String> stringData(String data) {
        return new FLTCommonResult<>(CODE_SUCCESS, data);
    }

    public static final class Companion {
        private Companion() {
        }

        public FLTCommonResult<Void> getSUCCESS() {
            return SUCCESS;
        }

        public FLTCommonResult<Void> getFAILURE() {
            return FAILURE;
        }

        public <T> FLTCommonResult<T> failure(Throwable ex) {
            return FLTCommonResult.failure(ex);
        }

        public FLTCommonResult<String> stringData(String data) {
            return FLTCommonResult.stringData(data);
        }
    }
}
