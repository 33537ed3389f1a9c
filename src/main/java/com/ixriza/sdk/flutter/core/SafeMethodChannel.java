package com.ixriza.sdk.flutter.core;

import android.os.Handler;
import android.os.Looper;

import com.ixriza.sdk.component.util.LogUtil;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

/**
 * A method channel whose native-to-Dart calls may be made from any thread: they are made on the
 * main thread, as Flutter wants, and a failure is logged instead of thrown.
 */
public final class SafeMethodChannel extends MethodChannel {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public SafeMethodChannel(BinaryMessenger messenger, String name) {
        super(messenger, name);
    }

    @Override
    public void invokeMethod(String method, Object arguments, Result callback) {
        Runnable call = () -> {
            try {
                super.invokeMethod(method, arguments, callback);
            } catch (Exception e) {
                LogUtil.e("FLTSafeMethodChannel", method + ": " + LogUtil.getStackTraceString(e));
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            call.run();
        } else {
            mainHandler.post(call);
        }
    }
}
