/*
 * Runs the account's safe-password calls against the backend and keeps one process-wide flag for
 * whether the safe password is on. There are two calling styles. checkSafePassword and
 * getSafePasswordStatus go through the private request helper, which needs a logged-in account and
 * answers a listener with a success flag and a map. The screen calls hand a request factory to
 * UserApiExecutor along with a UserApiActionCallback. getSafePasswordStatus sets the flag from the
 * backend's answer, while the set, reset and close calls write it through the result handler they
 * pass to UserApiExecutor.
 */
package com.ixriza.sdk.user.base.securitypwd;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import android.app.Activity;

import com.ixriza.sdk.callback.account.OnSafePassAPIResultListener;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.UserApiExecutor;
import com.ixriza.sdk.user.base.UserRequestManager;
import com.ixriza.sdk.user.base.http.UserBaseApiServiceFactory;
import com.ixriza.sdk.user.base.http.UserHttpResultSubscriber;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;

/**
 * The logged-in account's safe password, as the account backend keeps it.
 */
public class SecurityPwdManager {

    /**
     * These two are the errorCode values that request produces itself; every other code comes from
     * the backend's rtnCode or from the exception's text.
     */
    public static final String NOT_LOGGED_IN = "NOT_LOGGED_IN";
    public static final String NETWORK_ERROR = "NETWORK_ERROR";
    /** The backend's answer to a safe-password check while the account has none set. */
    public static final String BUSINESS_SAFE_PASSWORD_DISABLED = "SAFE_PASSWORD_NOT_SET";

    /**
     * Eagerly created singleton, so every caller shares the one flag below.
     */
    private static final SecurityPwdManager INSTANCE = new SecurityPwdManager();

    /**
     * volatile so that a write made on one thread is seen by reads on other threads. It starts
     * false until a status call, or a set, reset or close call, writes it.
     */
    private volatile boolean securityPwdSwitchChecked;

    public static SecurityPwdManager getInstance() {
        return INSTANCE;
    }

    /** Answers (true, {"isCorrect": ...}) once the backend has checked the password. */
    public void checkSafePassword(String password, OnSafePassAPIResultListener listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("password", password);
        // The lambda builds the request only when request runs it, which is after the login check.
        request(() -> UserBaseApiServiceFactory.getUserBaseApiService()
                .checkSafePassword(UserRequestManager.body(params)), listener);
    }

    /** Answers (true, {"isSet": ...}) and remembers whether the safe password is on. */
    public void getSafePasswordStatus(OnSafePassAPIResultListener listener) {
        request(() -> UserBaseApiServiceFactory.getUserBaseApiService()
                .getSafePasswordStatus(UserRequestManager.body(Collections.emptyMap())), (success, result) -> {
            // Only a successful answer updates the flag; a failure leaves the last value in place.
            // Boolean.TRUE.equals treats a missing or non-boolean isSet as off: {isSet=true} sets
            // true, while {} sets false.
            if (success) {
                securityPwdSwitchChecked = Boolean.TRUE.equals(result.get("isSet"));
            }
            // request always receives this non-null wrapper, so a null listener works here, and
            // fetchSecurityPwdStatusFromServer relies on that. checkSafePassword passes its
            // listener straight to request, which calls it without a null check, so that listener
            // must be non-null.
            if (listener != null) {
                listener.OnSafePassAPIResult(success, result);
            }
        });
    }

    public void fetchSecurityPwdStatusFromServer() {
        // Refreshes the flag and reports nothing to the caller. When no account is logged in, the
        // wrapper gets false and the flag stays as it was.
        getSafePasswordStatus(null);
    }

    public boolean isSecurityPwdSwitchChecked() {
        // Returns the cached flag without any network call. Call fetchSecurityPwdStatusFromServer
        // first to get a fresh value.
        return securityPwdSwitchChecked;
    }

    // The user-center screens' safe-password calls. A call that turns the safe password on or
    // off updates the switch the screens show.

    public void setSecurityPwd(Activity activity, String password, UserApiActionCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("password", password);
        // The result handler marks the switch on. modifySecurityPwd and verifySecurityPwd pass no
        // handler and leave the flag untouched.
        UserApiExecutor.execute(activity, () -> UserBaseApiServiceFactory.getUserBaseApiService()
                .setSafePassword(UserRequestManager.body(params)), result -> securityPwdSwitchChecked = true, callback);
    }

    public void modifySecurityPwd(Activity activity, String oldPassword, String password,
                                  UserApiActionCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("oldPassword", oldPassword);
        params.put("password", password);
        UserApiExecutor.execute(activity, () -> UserBaseApiServiceFactory.getUserBaseApiService()
                .modifySafePassword(UserRequestManager.body(params)), callback);
    }

    public void verifySecurityPwd(Activity activity, String password, UserApiActionCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("password", password);
        UserApiExecutor.execute(activity, () -> UserBaseApiServiceFactory.getUserBaseApiService()
                .verifySafePassword(UserRequestManager.body(params)), callback);
    }

    public void closeSecurityPwd(Activity activity, String password, UserApiActionCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("password", password);
        // Closing turns the cached switch off through the result handler.
        UserApiExecutor.execute(activity, () -> UserBaseApiServiceFactory.getUserBaseApiService()
                .closeSafePassword(UserRequestManager.body(params)), result -> securityPwdSwitchChecked = false, callback);
    }

    /** Has the backend send a verify code to the account's passport (for bizTag's job). */
    public void getSafePassVc(Activity activity, String cipherUserId, String bizTag, String firstName, String lastName,
                              String birth, UserApiActionCallback callback) {
        // HashMap accepts null values, so a missing name or birth date goes into the body as null
        // instead of being refused here.
        Map<String, Object> params = new HashMap<>();
        params.put("cipherUserId", cipherUserId);
        params.put("bizTag", bizTag);
        params.put("firstName", firstName);
        params.put("lastName", lastName);
        params.put("birth", birth);
        UserApiExecutor.execute(activity, () -> UserBaseApiServiceFactory.getUserBaseApiService()
                .sendSafePasswordVerifyCode(UserRequestManager.body(params)), callback);
    }

    /** Turns the safe password off with the verify code sent to the passport. */
    public void closeBySafePassVc(Activity activity, String passport, String verifyCode,
                                  UserApiActionCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("passport", passport);
        params.put("verifyCode", verifyCode);
        // Like closeSecurityPwd, this turns the cached switch off, but it proves ownership with
        // the passport's verify code instead of the current safe password.
        UserApiExecutor.execute(activity, () -> UserBaseApiServiceFactory.getUserBaseApiService()
                .closeSafePasswordByVerifyCode(UserRequestManager.body(params)), result -> securityPwdSwitchChecked = false,
                callback);
    }

    /** Sets a new safe password with the verify code sent to the passport. */
    public void resetSecurityPwd(Activity activity, String passport, String password, String verifyCode,
                                 UserApiActionCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("passport", passport);
        params.put("password", password);
        params.put("verifyCode", verifyCode);
        // A reset leaves a safe password in place, so the switch is marked on.
        UserApiExecutor.execute(activity, () -> UserBaseApiServiceFactory.getUserBaseApiService()
                .resetSafePassword(UserRequestManager.body(params)), result -> securityPwdSwitchChecked = true, callback);
    }

    /**
     * Defers building the Observable so that request can check the login first and create the call
     * only after that.
     */
    private interface Call {
        Observable<com.ixriza.sdk.core.http.model.SdkHttpResult> create();
    }

    private void request(Call call, OnSafePassAPIResultListener listener) {
        // Without a logged-in account no request is sent. The listener gets false with errorCode
        // NOT_LOGGED_IN and no errorMsg.
        if (AccountManager.getInstance().getLoginedAccount() == null) {
            listener.OnSafePassAPIResult(false, error(NOT_LOGGED_IN, null));
            return;
        }
        IxriZaHttp.execute(null, call::create, new UserHttpResultSubscriber() {
            @Override
            public void onSuccess(String result) {
                // The body is read as a generic Gson map, so JSON numbers come back as Double and
                // true/false as Boolean. A null parse becomes an empty map, so a success never
                // hands the listener null.
                Map<String, Object> map = new Gson().fromJson(result,
                        new TypeToken<Map<String, Object>>() { }.getType());
                listener.OnSafePassAPIResult(true, map == null ? new HashMap<>() : map);
            }

            @Override
            public void onFailed(Throwable e) {
                // The base observer's failure handling runs first, and the listener is told
                // afterwards.
                super.onFailed(e);
                // The code is chosen in this order. A ServerError gives the backend's rtnCode, for
                // example a value equal to BUSINESS_SAFE_PASSWORD_DISABLED. An IOException, such
                // as a socket timeout, gives NETWORK_ERROR. Anything else gives the throwable's
                // toString, or "null" when the throwable is null.
                String code = e instanceof SdkHttpResultObserver.ServerError
                        ? ((SdkHttpResultObserver.ServerError) e).rtnCode
                        : e instanceof IOException ? NETWORK_ERROR : String.valueOf(e);
                // errorMsg is added only when the throwable exists and its message is non-null.
                listener.OnSafePassAPIResult(false, error(code, e == null ? null : e.getMessage()));
            }
        });
    }

    /**
     * errorCode is always put in the map, even as null when rtnCode is null; errorMsg is put in
     * only for a non-null msg.
     */
    private static Map<String, Object> error(String code, String msg) {
        Map<String, Object> map = new HashMap<>();
        map.put("errorCode", code);
        if (msg != null) {
            map.put("errorMsg", msg);
        }
        return map;
    }
}
