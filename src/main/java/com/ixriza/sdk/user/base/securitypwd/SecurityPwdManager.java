package com.ixriza.sdk.user.base.securitypwd;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixriza.sdk.callback.account.OnSafePassAPIResultListener;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;
import com.ixriza.sdk.user.base.AccountManager;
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

    public static final String NOT_LOGGED_IN = "NOT_LOGGED_IN";
    public static final String NETWORK_ERROR = "NETWORK_ERROR";

    private static final SecurityPwdManager INSTANCE = new SecurityPwdManager();

    private volatile boolean securityPwdSwitchChecked;

    public static SecurityPwdManager getInstance() {
        return INSTANCE;
    }

    /** Answers (true, {"isCorrect": ...}) once the backend has checked the password. */
    public void checkSafePassword(String password, OnSafePassAPIResultListener listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("password", password);
        request(() -> UserBaseApiServiceFactory.getUserBaseApiService()
                .checkSafePassword(UserRequestManager.body(params)), listener);
    }

    /** Answers (true, {"isSet": ...}) and remembers whether the safe password is on. */
    public void getSafePasswordStatus(OnSafePassAPIResultListener listener) {
        request(() -> UserBaseApiServiceFactory.getUserBaseApiService()
                .getSafePasswordStatus(UserRequestManager.body(Collections.emptyMap())), (success, result) -> {
            if (success) {
                securityPwdSwitchChecked = Boolean.TRUE.equals(result.get("isSet"));
            }
            if (listener != null) {
                listener.OnSafePassAPIResult(success, result);
            }
        });
    }

    public void fetchSecurityPwdStatusFromServer() {
        getSafePasswordStatus(null);
    }

    public boolean isSecurityPwdSwitchChecked() {
        return securityPwdSwitchChecked;
    }

    private interface Call {
        Observable<com.ixriza.sdk.core.http.model.SdkHttpResult> create();
    }

    private void request(Call call, OnSafePassAPIResultListener listener) {
        if (AccountManager.getInstance().getLoginedAccount() == null) {
            listener.OnSafePassAPIResult(false, error(NOT_LOGGED_IN, null));
            return;
        }
        IxriZaHttp.execute(null, call::create, new UserHttpResultSubscriber() {
            @Override
            public void onSuccess(String result) {
                Map<String, Object> map = new Gson().fromJson(result,
                        new TypeToken<Map<String, Object>>() { }.getType());
                listener.OnSafePassAPIResult(true, map == null ? new HashMap<>() : map);
            }

            @Override
            public void onFailed(Throwable e) {
                super.onFailed(e);
                String code = e instanceof SdkHttpResultObserver.ServerError
                        ? ((SdkHttpResultObserver.ServerError) e).rtnCode
                        : e instanceof IOException ? NETWORK_ERROR : String.valueOf(e);
                listener.OnSafePassAPIResult(false, error(code, e == null ? null : e.getMessage()));
            }
        });
    }

    private static Map<String, Object> error(String code, String msg) {
        Map<String, Object> map = new HashMap<>();
        map.put("errorCode", code);
        if (msg != null) {
            map.put("errorMsg", msg);
        }
        return map;
    }
}
