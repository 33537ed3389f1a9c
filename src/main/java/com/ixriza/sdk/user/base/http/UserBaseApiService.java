/*
 * Declares the user-center endpoints as a Retrofit interface. Each method POSTs one JSON
 * RequestBody, normally made by UserRequestManager.body, and returns an RxJava2 Observable of
 * SdkHttpResult decoded by the Gson converter. Every call carries the "uc" host tag for
 * SdkUrlInterceptor, and Retrofit resolves the relative paths, which have no leading slash,
 * against UserRequestManager's base URL. The Observables are cold: no request goes out until one
 * is subscribed, and each subscription sends the request again.
 */
package com.ixriza.sdk.user.base.http;

import com.ixriza.sdk.core.http.SdkUrlInterceptor;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.user.base.UserRequestManager;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The account (user-center) backend's calls, relative to the "uc" URL host. The paths are
 * named after the calls.
 */
public interface UserBaseApiService {

    /**
     * SilentLoginManager.visitorLogin sends an empty map here, so the only caller-specific data in
     * the request are the session and device headers the client's interceptor adds when present.
     */
    @SdkUrlInterceptor.UrlHostTagName(hostTagName = UserRequestManager.URL_HOST_NAME)
    @POST("visitorLogin")
    Observable<SdkHttpResult> visitorLogin(@Body RequestBody body);

    /**
     * Same empty body and LOGIN_TYPE_VISITOR as visitorLogin; SilentLoginManager's two visitor
     * methods differ only in which of these paths they call.
     */
    @SdkUrlInterceptor.UrlHostTagName(hostTagName = UserRequestManager.URL_HOST_NAME)
    @POST("visitorRegister")
    Observable<SdkHttpResult> visitorRegister(@Body RequestBody body);

    /**
     * SilentLoginManager.login uses this only when AccountManager holds a non-empty session id,
     * which the interceptor sends as X-Session-Id; with none it calls visitorLogin instead.
     */
    @SdkUrlInterceptor.UrlHostTagName(hostTagName = UserRequestManager.URL_HOST_NAME)
    @POST("sessionLogin")
    Observable<SdkHttpResult> sessionLogin(@Body RequestBody body);

    @SdkUrlInterceptor.UrlHostTagName(hostTagName = UserRequestManager.URL_HOST_NAME)
    @POST("platformLogin")
    Observable<SdkHttpResult> platformLogin(@Body RequestBody body);

    @SdkUrlInterceptor.UrlHostTagName(hostTagName = UserRequestManager.URL_HOST_NAME)
    @POST("platformBind")
    Observable<SdkHttpResult> platformBind(@Body RequestBody body);

    /**
     * Reads are POSTs like everything else here, so their parameters travel in the JSON body, not
     * in the query string.
     */
    @SdkUrlInterceptor.UrlHostTagName(hostTagName = UserRequestManager.URL_HOST_NAME)
    @POST("getPersonalInfo")
    Observable<SdkHttpResult> getPersonalInfo(@Body RequestBody body);

    @SdkUrlInterceptor.UrlHostTagName(hostTagName = UserRequestManager.URL_HOST_NAME)
    @POST("setPersonalInfo")
    Observable<SdkHttpResult> setPersonalInfo(@Body RequestBody body);

    /**
     * The nine safe-password calls run from here to resetSafePassword, with collectDeviceInfo
     * declared among them. UserEventReportManager.reportSafePasswordAPIUsage reports usage under
     * an api name and the flow id, but nothing in this interface calls it.
     */
    @SdkUrlInterceptor.UrlHostTagName(hostTagName = UserRequestManager.URL_HOST_NAME)
    @POST("getSafePasswordStatus")
    Observable<SdkHttpResult> getSafePasswordStatus(@Body RequestBody body);

    @SdkUrlInterceptor.UrlHostTagName(hostTagName = UserRequestManager.URL_HOST_NAME)
    @POST("checkSafePassword")
    Observable<SdkHttpResult> checkSafePassword(@Body RequestBody body);

    /**
     * Takes a body like the others; the device id also rides on every call as X-Device-Id whenever
     * the identifier returns one.
     */
    @SdkUrlInterceptor.UrlHostTagName(hostTagName = UserRequestManager.URL_HOST_NAME)
    @POST("collectDeviceInfo")
    Observable<SdkHttpResult> collectDeviceInfo(@Body RequestBody body);

    @SdkUrlInterceptor.UrlHostTagName(hostTagName = UserRequestManager.URL_HOST_NAME)
    @POST("setSafePassword")
    Observable<SdkHttpResult> setSafePassword(@Body RequestBody body);

    @SdkUrlInterceptor.UrlHostTagName(hostTagName = UserRequestManager.URL_HOST_NAME)
    @POST("modifySafePassword")
    Observable<SdkHttpResult> modifySafePassword(@Body RequestBody body);

    @SdkUrlInterceptor.UrlHostTagName(hostTagName = UserRequestManager.URL_HOST_NAME)
    @POST("verifySafePassword")
    Observable<SdkHttpResult> verifySafePassword(@Body RequestBody body);

    @SdkUrlInterceptor.UrlHostTagName(hostTagName = UserRequestManager.URL_HOST_NAME)
    @POST("closeSafePassword")
    Observable<SdkHttpResult> closeSafePassword(@Body RequestBody body);

    @SdkUrlInterceptor.UrlHostTagName(hostTagName = UserRequestManager.URL_HOST_NAME)
    @POST("sendSafePasswordVerifyCode")
    Observable<SdkHttpResult> sendSafePasswordVerifyCode(@Body RequestBody body);

    @SdkUrlInterceptor.UrlHostTagName(hostTagName = UserRequestManager.URL_HOST_NAME)
    @POST("closeSafePasswordByVerifyCode")
    Observable<SdkHttpResult> closeSafePasswordByVerifyCode(@Body RequestBody body);

    @SdkUrlInterceptor.UrlHostTagName(hostTagName = UserRequestManager.URL_HOST_NAME)
    @POST("resetSafePassword")
    Observable<SdkHttpResult> resetSafePassword(@Body RequestBody body);

    @SdkUrlInterceptor.UrlHostTagName(hostTagName = UserRequestManager.URL_HOST_NAME)
    @POST("getUserInfo")
    Observable<SdkHttpResult> getUserInfo(@Body RequestBody body);

    /**
     * The email-side calls run from here to verifySession. The mobile set below mirrors eight of
     * them and has no counterpart for modifyPassword or verifyEmail.
     */
    @SdkUrlInterceptor.UrlHostTagName(hostTagName = UserRequestManager.URL_HOST_NAME)
    @POST("checkIdentifyId")
    Observable<SdkHttpResult> checkIdentifyId(@Body RequestBody body);

    @SdkUrlInterceptor.UrlHostTagName(hostTagName = UserRequestManager.URL_HOST_NAME)
    @POST("passportAccountCheck")
    Observable<SdkHttpResult> passportAccountCheck(@Body RequestBody body);

    @SdkUrlInterceptor.UrlHostTagName(hostTagName = UserRequestManager.URL_HOST_NAME)
    @POST("emailLogin")
    Observable<SdkHttpResult> emailLogin(@Body RequestBody body);

    @SdkUrlInterceptor.UrlHostTagName(hostTagName = UserRequestManager.URL_HOST_NAME)
    @POST("emailRegister")
    Observable<SdkHttpResult> emailRegister(@Body RequestBody body);

    @SdkUrlInterceptor.UrlHostTagName(hostTagName = UserRequestManager.URL_HOST_NAME)
    @POST("emailBind")
    Observable<SdkHttpResult> emailBind(@Body RequestBody body);

    @SdkUrlInterceptor.UrlHostTagName(hostTagName = UserRequestManager.URL_HOST_NAME)
    @POST("sendEmailVerifyCode")
    Observable<SdkHttpResult> sendEmailVerifyCode(@Body RequestBody body);

    @SdkUrlInterceptor.UrlHostTagName(hostTagName = UserRequestManager.URL_HOST_NAME)
    @POST("resetEmailPassword")
    Observable<SdkHttpResult> resetEmailPassword(@Body RequestBody body);

    @SdkUrlInterceptor.UrlHostTagName(hostTagName = UserRequestManager.URL_HOST_NAME)
    @POST("modifyPassword")
    Observable<SdkHttpResult> modifyPassword(@Body RequestBody body);

    @SdkUrlInterceptor.UrlHostTagName(hostTagName = UserRequestManager.URL_HOST_NAME)
    @POST("verifyEmail")
    Observable<SdkHttpResult> verifyEmail(@Body RequestBody body);

    @SdkUrlInterceptor.UrlHostTagName(hostTagName = UserRequestManager.URL_HOST_NAME)
    @POST("verifySession")
    Observable<SdkHttpResult> verifySession(@Body RequestBody body);

    /**
     * Each mobile call pairs with an email-side one above: this one with checkIdentifyId,
     * mobileAccountCheck with passportAccountCheck, mobileVerifySession with verifySession, and
     * the rest by swapping email for mobile.
     */
    @SdkUrlInterceptor.UrlHostTagName(hostTagName = UserRequestManager.URL_HOST_NAME)
    @POST("mobileCheckIdentifyId")
    Observable<SdkHttpResult> mobileCheckIdentifyId(@Body RequestBody body);

    @SdkUrlInterceptor.UrlHostTagName(hostTagName = UserRequestManager.URL_HOST_NAME)
    @POST("mobileAccountCheck")
    Observable<SdkHttpResult> mobileAccountCheck(@Body RequestBody body);

    @SdkUrlInterceptor.UrlHostTagName(hostTagName = UserRequestManager.URL_HOST_NAME)
    @POST("mobileLogin")
    Observable<SdkHttpResult> mobileLogin(@Body RequestBody body);

    @SdkUrlInterceptor.UrlHostTagName(hostTagName = UserRequestManager.URL_HOST_NAME)
    @POST("mobileRegister")
    Observable<SdkHttpResult> mobileRegister(@Body RequestBody body);

    @SdkUrlInterceptor.UrlHostTagName(hostTagName = UserRequestManager.URL_HOST_NAME)
    @POST("mobileBind")
    Observable<SdkHttpResult> mobileBind(@Body RequestBody body);

    @SdkUrlInterceptor.UrlHostTagName(hostTagName = UserRequestManager.URL_HOST_NAME)
    @POST("sendMobileVerifyCode")
    Observable<SdkHttpResult> sendMobileVerifyCode(@Body RequestBody body);

    @SdkUrlInterceptor.UrlHostTagName(hostTagName = UserRequestManager.URL_HOST_NAME)
    @POST("resetMobilePassword")
    Observable<SdkHttpResult> resetMobilePassword(@Body RequestBody body);

    @SdkUrlInterceptor.UrlHostTagName(hostTagName = UserRequestManager.URL_HOST_NAME)
    @POST("mobileVerifySession")
    Observable<SdkHttpResult> mobileVerifySession(@Body RequestBody body);
}
