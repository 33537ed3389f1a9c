/*
 * Turns each SdkHttpResult from an Rx stream into one of two callbacks. onNext checks the
 * envelope, turns rspData into a String and calls the subclass's onSuccess. Every failure ends in
 * onFailed: a null envelope, a business failure, a decoding error, an exception from onSuccess
 * itself or a stream error. The default onFailed only logs, and when built with showToast it also
 * toasts a ServerError's message.
 */
package com.ixriza.sdk.core.http.observer;

import android.text.TextUtils;

import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.core.util.GsonUtil;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import io.reactivex.observers.DisposableObserver;

/**
 * Reads the backend envelope: a successful answer hands its decoded rspData to onSuccess; a
 * business failure reaches onFailed as a {@link ServerError}, a transport failure as itself.
 */
public abstract class SdkHttpResultObserver extends DisposableObserver<SdkHttpResult> {

    /** A business failure answered by the backend. */
    public static class ServerError extends Exception {
        public final String rtnCode;

        public ServerError(String rtnCode, String rtnMsg) {
            super(rtnMsg);
            this.rtnCode = rtnCode;
        }

        public String getRtnCode() {
            return rtnCode;
        }
    }

    private final boolean showToast;

    public SdkHttpResultObserver(boolean showToast) {
        this.showToast = showToast;
    }

    /**
     * Receives rspData as text; an exception thrown here goes to onFailed rather than to the
     * stream.
     */
    public abstract void onSuccess(String result) throws Exception;

    public void onFailed(Throwable e) {
        LogUtil.e(String.valueOf(e));
        // Only business failures with a non-empty rtnMsg are toasted; transport errors are logged
        // but never shown.
        if (showToast && e instanceof ServerError && !TextUtils.isEmpty(e.getMessage())) {
            ToastUtil.showToastShort(IxriZaCore.getApplicationContext(), e.getMessage());
        }
    }

    @Override
    public void onNext(SdkHttpResult result) {
        if (result == null) {
            // A null envelope is turned into an exception so it still reaches onFailed.
            onFailed(new NullPointerException("empty answer"));
            return;
        }
        if (!result.isSuccess()) {
            onFailed(new ServerError(result.getRtnCode(), result.getRtnMsg()));
            return;
        }
        String data;
        try {
            Object rspData = result.getRspData();
            if (rspData == null) {
                // Missing rspData gives "", so a successful answer always reaches onSuccess with a
                // non-null string.
                data = "";
            } else if (rspData instanceof String) {
                // A string payload is URL-decoded as UTF-8, e.g. "%7B%22a%22%3A1%7D" becomes
                // {"a":1}.
                data = URLDecoder.decode((String) rspData, StandardCharsets.UTF_8.name());
            } else {
                // Any other payload is turned back into JSON text.
                data = GsonUtil.toJsonStr(rspData);
            }
        } catch (Exception e) {
            // A malformed escape makes decode throw; it is reported and onSuccess is not called.
            onFailed(e);
            return;
        }
        try {
            onSuccess(data);
        } catch (Exception e) {
            onFailed(e);
        }
    }

    @Override
    public void onError(Throwable e) {
        onFailed(e);
    }

    /**
     * Nothing to do here: each outcome was already handled per item in onNext or in onError.
     */
    @Override
    public void onComplete() {
    }
}
