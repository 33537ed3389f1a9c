/*
 * Sends mobile-passport requests, each with a body built from a Mobile plus the call's extra
 * fields, and reports through the caller's callback or an onResult lambda. The checks parse the
 * answer into a result object for onResult. Login, register and session login share the private
 * login. It makes the answered account current, adds it to this device's login list (the answer's
 * number fields falling back to the request's) and then tells the game's listener. Unlike the
 * email manager, this one keeps no session. Binding updates the current account and posts a
 * UserBoundEvent.
 */
package com.ixriza.sdk.user.base

import android.app.Activity
import com.ixriza.sdk.core.http.model.SdkHttpResult
import com.ixriza.sdk.core.util.GsonUtil
import com.ixriza.sdk.core.util.encrypt
import com.ixriza.sdk.user.base.http.UserBaseApiService
import com.ixriza.sdk.user.base.http.UserBaseApiServiceFactory
import com.ixriza.sdk.user.base.model.AccountInfo
import com.ixriza.sdk.user.base.model.IdentifyIdBindCheckResult
import com.ixriza.sdk.user.base.model.PassportAccountCheckResult
import com.ixriza.sdk.user.base.model.UserListInfo
import io.reactivex.Observable
import org.json.JSONObject
import com.ixriza.sdk.user.facebook.UserBoundEvent
import org.greenrobot.eventbus.EventBus

/**
 * The mobile passport's calls of the user-center screens, as [EmailApiManager]'s for the email.
 * A number is sent with its area code and its encrypted form; an account picked from this
 * device's logins is known by its encrypted number alone.
 */
class MobileApiManager {

    /** A mobile passport: the typed number, or only the encrypted one of a kept login. */
    class Mobile(val areaCode: String?, val mobile: String?, val regionCode: String?, encryptMobile: String? = null) {
        /**
         * A given encryptMobile wins. Otherwise the typed number is encrypted, and a thrown error
         * or an empty result both give null. For example, Mobile(a, n, r) carries n's encrypted
         * form, while Mobile(null, null, null, kept) carries only kept.
         */
        val encryptMobile: String? = encryptMobile
            ?: runCatching { mobile.encrypt() }.getOrNull()?.takeIf { it.isNotEmpty() }

        /**
         * The four identity fields come first and the extra pairs after. mapOf keeps the last
         * value for a repeated key, so an extra pair with an identity field's name replaces that
         * field. For example, params("password" to p) has five entries.
         */
        fun params(vararg more: Pair<String, Any?>): Map<String, Any?> = mapOf(
            "areaCode" to areaCode, "mobile" to mobile, "regionCode" to regionCode,
            "encryptMobile" to encryptMobile, *more
        )
    }

    /**
     * As in the email manager, the service is fetched from the factory on each call.
     */
    private fun api(): UserBaseApiService = UserBaseApiServiceFactory.getUserBaseApiService()

    private fun body(params: Map<String, Any?>) = UserRequestManager.body(params)

    fun passportAccountCheck(activity: Activity?, mobile: Mobile, callback: UserApiActionCallback?,
                             onResult: (PassportAccountCheckResult) -> Unit) {
        // The answer is parsed by Gson into PassportAccountCheckResult and handed to onResult.
        UserApiExecutor.execute(activity, { api().mobileAccountCheck(body(mobile.params())) }, { result ->
            onResult(GsonUtil.fromJsonStr(result, PassportAccountCheckResult::class.java))
        }, callback)
    }

    fun checkIdentifyId(activity: Activity?, mobile: Mobile, callback: UserApiActionCallback?,
                        onResult: (IdentifyIdBindCheckResult) -> Unit) {
        UserApiExecutor.execute(activity, { api().mobileCheckIdentifyId(body(mobile.params())) }, { result ->
            val json = JSONObject(result)
            // Missing flags read as false, as in the email check.
            onResult(IdentifyIdBindCheckResult(json.optBoolean("passportCreated"), json.optBoolean("projectExisted"),
                json.optBoolean("validFlag"), json.optBoolean("bindFlag")))
        }, callback)
    }

    /** Has the backend text a verify code to the number; scene names the job it is for. */
    fun sendVerifyCode(activity: Activity?, mobile: Mobile, playerName: String?, scene: String?,
                       callback: UserApiActionCallback?) {
        UserApiExecutor.execute(activity, {
            // playerName and scene join the identity fields in the same body.
            api().sendMobileVerifyCode(body(mobile.params("playerName" to playerName, "scene" to scene)))
        }, callback)
    }

    /**
     * Password login; a success goes through the private login below.
     */
    fun login(activity: Activity?, mobile: Mobile, password: String?, callback: UserApiActionCallback?) =
        login(activity, mobile, callback) { api().mobileLogin(body(mobile.params("password" to password))) }

    fun register(activity: Activity?, mobile: Mobile, password: String?, verifyCode: String?,
                 callback: UserApiActionCallback?) = login(activity, mobile, callback) {
        api().mobileRegister(body(mobile.params("password" to password, "verifyCode" to verifyCode)))
    }

    /** Logs the number's account in with the session kept from its last login. */
    fun verifySession(activity: Activity?, mobile: Mobile, userId: String?, sessionId: String?,
                      callback: UserApiActionCallback?) = login(activity, mobile, callback) {
        // The kept userId and sessionId join the number fields. A refused session is not removed
        // here, because this manager stores none.
        api().mobileVerifySession(body(mobile.params("userId" to userId, "sessionId" to sessionId)))
    }

    private fun login(activity: Activity?, mobile: Mobile, callback: UserApiActionCallback?,
                      call: () -> Observable<SdkHttpResult>) {
        // An answer with no account throws before any state changes.
        UserApiExecutor.execute(activity, { call() }, { result ->
            val info = AccountInfo.parseAccountInfo(result) ?: throw IllegalStateException("no account in the answer")
            val userInfo = AccountManager.getInstance().login(info, LOGIN_TYPE_MOBILE)
            UserLoginCacheManager().addUser(UserListInfo().apply {
                userid = info.userId
                name = info.name
                // Each number field prefers the answer's value and falls back to the request's. So
                // an account picked by its encrypted number alone still keeps that encrypted
                // number in the list.
                this.mobile = info.mobile ?: mobile.mobile
                encryptMobile = info.encryptMobile ?: mobile.encryptMobile
                regionCode = info.regionCode ?: mobile.regionCode
            })
            // The game's listener is told last, after the account and the login list are updated.
            UserCallbackManager.getInstance().onLoginSuccess(userInfo)
        }, callback)
    }

    /** Binds the number (with the password when the account gets its first one) to the logged-in account. */
    fun bind(activity: Activity?, mobile: Mobile, password: String?, verifyCode: String?,
             callback: UserApiActionCallback?) {
        UserApiExecutor.execute(activity, {
            api().mobileBind(body(mobile.params("password" to password, "verifyCode" to verifyCode)))
        }, { result ->
            AccountInfo.parseAccountInfo(result)?.let { AccountManager.getInstance().updateAccount(it) }
            // The event is posted even when no account could be parsed from the answer.
            EventBus.getDefault().post(UserBoundEvent())
        }, callback)
    }

    fun resetPassword(activity: Activity?, mobile: Mobile, password: String?, verifyCode: String?,
                      callback: UserApiActionCallback?) {
        UserApiExecutor.execute(activity, {
            // The verify code the backend sent for this number authorizes setting the new
            // password.
            api().resetMobilePassword(body(mobile.params("password" to password, "verifyCode" to verifyCode)))
        }, callback)
    }

    companion object {
        /**
         * The login type passed to AccountManager.login for mobile logins, registrations and
         * session logins.
         */
        const val LOGIN_TYPE_MOBILE = "mobile"
    }
}
