package com.ixriza.sdk.user.base;

import android.app.Activity;
import android.text.TextUtils;

import com.ixriza.sdk.component.http.IAsyncObservableGenerator;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;

/**
 * Runs one user-center call for a screen and tells its {@link UserApiActionCallback} the steps:
 * onStart; then onSuccess (after the answer was taken in), or onServerError (the backend's
 * message is shown unless the callback handled it), or onFailed (a "no connection" message is
 * shown); then onComplete.
 */
public final class UserApiExecutor {

    /** Takes in a successful answer's data (JSON); a throw counts as a failed call. */
    public interface OnResult {
        void onResult(String result) throws Exception;
    }

    private UserApiExecutor() {
    }

    public static void execute(Activity activity, IAsyncObservableGenerator<SdkHttpResult> call,
                               UserApiActionCallback callback) {
        execute(activity, call, null, callback);
    }

    public static void execute(Activity activity, IAsyncObservableGenerator<SdkHttpResult> call,
                               OnResult onResult, UserApiActionCallback callback) {
        UserApiActionCallback steps = callback == null ? new UserApiActionCallback() : callback;
        steps.onStart();
        IxriZaHttp.execute(activity, call, new SdkHttpResultObserver(false) {
            private boolean done;

            @Override
            public void onSuccess(String result) throws Exception {
                if (onResult != null) {
                    onResult.onResult(result);
                }
                done = true;
                steps.onSuccess();
                steps.onComplete();
            }

            @Override
            public void onFailed(Throwable e) {
                super.onFailed(e);
                if (done) {
                    return;
                }
                done = true;
                if (e instanceof ServerError) {
                    String code = ((ServerError) e).rtnCode;
                    if (!steps.onServerError(code, e.getMessage()) && !TextUtils.isEmpty(e.getMessage())) {
                        ToastUtil.showToastShort(IxriZaCore.getApplicationContext(), e.getMessage());
                    }
                } else {
                    steps.onFailed();
                    ToastUtil.showToastShort(IxriZaCore.getApplicationContext(),
                            R.string.sdk_internet_connection_error_tooltip);
                }
                steps.onComplete();
            }
        });
    }
}
