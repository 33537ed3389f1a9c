package com.ixriza.sdk.flutter.core;

import android.os.Handler;
import android.os.Looper;

import com.ixriza.sdk.component.util.LogUtil;

import java.util.concurrent.atomic.AtomicBoolean;

import io.flutter.plugin.common.MethodChannel;

/**
 * A channel's reply that is safe to give from any thread and more than once: it reaches Flutter on
 * the main thread, only the first answer counts, and a failure to deliver it is logged.
 */
public final class SafeResult implements MethodChannel.Result {

    private final MethodChannel.Result result;
    private final AtomicBoolean answered = new AtomicBoolean();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public SafeResult(MethodChannel.Result result) {
        this.result = result;
    }

    private void answer(Runnable reply) {
        if (!answered.compareAndSet(false, true)) {
            LogUtil.w("FLTSafeResult", "answered already");
            return;
        }
        Runnable safe = () -> {
            try {
                reply.run();
            } catch (Exception e) {
                LogUtil.e("FLTSafeResult", LogUtil.getStackTraceString(e));
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            safe.run();
        } else {
            mainHandler.post(safe);
        }
    }

    @Override
    public void success(Object value) {
        answer(() -> result.success(value));
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
        answer(() -> result.error(errorCode, errorMessage, errorDetails));
    }

    @Override
    public void notImplemented() {
        answer(result::notImplemented);
    }
}
