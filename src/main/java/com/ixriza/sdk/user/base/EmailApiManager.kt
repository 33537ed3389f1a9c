/*
 * Runs each email-passport request through the HTTP executors and turns the answers into callback
 * events or account state. The login-type calls all go through the private login. It parses the
 * account, makes it current through AccountManager, and can keep its session in a private
 * preferences file keyed by the email. It then records the account in the device's login list and
 * only after that tells the game's listener. verifySessionId wraps the caller's callback so that a
 * backend refusal deletes the stored session first; binding updates the current account and posts
 * a UserBoundEvent.
 */
package com.ixriza.sdk.user.base

import android.app.Activity
import android.content.Context
import com.ixriza.sdk.component.http.IxriZaHttp
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.core.http.model.SdkHttpResult
import com.ixriza.sdk.core.util.GsonUtil
import com.ixriza.sdk.user.base.http.UserBaseApiService
import com.ixriza.sdk.user.base.http.UserBaseApiServiceFactory
import com.ixriza.sdk.user.base.http.UserHttpResultSubscriber
import com.ixriza.sdk.user.base.model.AccountInfo
import com.ixriza.sdk.user.base.model.PassportAccountCheckResult
import com.ixriza.sdk.user.base.model.UserListInfo
import io.reactivex.Observable
import org.json.JSONObject
import com.ixriza.sdk.user.facebook.UserBoundEvent
import org.greenrobot.eventbus.EventBus

/**
 * The email passport's calls of the user-center screens: check, login, register, bind,
 * verify codes, password reset and change. A login (or register) makes the answered account the
 * logged-in one, tells the game's account listener, lists the account among this device's
 * logins and keeps its session for the email, with which the next login can go without the
 * password.
 */
class EmailApiManager {

    /**
     * The SESSIONS preferences file maps an email to its last session id. Because the field is
     * lazy, the application context is read only when a session is first read or written.
     */
    private val prefs by lazy {
        IxriZaCore.getApplicationContext().getSharedPreferences(SESSIONS, Context.MODE_PRIVATE)
    }

    /**
     * The service is taken from the factory on every call rather than held in a field.
     */
    private fun api(): UserBaseApiService = UserBaseApiServiceFactory.getUserBaseApiService()

    /**
     * Turns key/value pairs into the request body: for example, body("email" to e) passes a
     * one-entry map to UserRequestManager.body.
     */
    private fun body(vararg pairs: Pair<String, Any?>) = UserRequestManager.body(mapOf(*pairs))

    /** The session kept from the email's last login, or null. */
    fun getAutoLoginSession(email: String?): String? = email?.let { prefs.getString(it, null) }

    /**
     * A null email changes nothing. apply() writes the removal to disk in the background, so the
     * call does not block.
     */
    fun removeAutoLoginSession(email: String?) {
        email?.let { prefs.edit().remove(it).apply() }
    }

    fun checkIdentifyId(activity: Activity?, email: String?, callback: CheckIdentifyIdCallback) {
        // onStart runs at once on the caller's thread, before the request is even issued.
        callback.onStart()
        IxriZaHttp.execute(activity, { api().checkIdentifyId(body("email" to email)) },
            object : UserHttpResultSubscriber() {
                override fun onSuccess(result: String) {
                    // optBoolean yields false for any flag the answer leaves out, so a sparse
                    // answer reads as not created, not existing, not valid and not bound.
                    val json = JSONObject(result)
                    callback.onSuccess(
                        json.optBoolean("passportCreated"), json.optBoolean("projectExisted"),
                        json.optBoolean("validFlag"), json.optBoolean("bindFlag")
                    )
                    callback.onComplete()
                }

                override fun onFailed(e: Throwable?) {
                    // The base subscriber's own failure handling runs first. onComplete follows
                    // onFailed here just as it follows onSuccess, so both paths end with
                    // onComplete.
                    super.onFailed(e)
                    callback.onFailed(e)
                    callback.onComplete()
                }
            })
    }

    fun passportAccountCheck(activity: Activity?, email: String?, callback: PassportAccountCheckCallback) {
        // PassportAccountCheckCallback has no failure hook, so the adapter forwards only start and
        // complete, and a failure is left to UserApiActionCallback's own handling. The result
        // parsed by Gson goes straight to onSuccess.
        UserApiExecutor.execute(activity, { api().passportAccountCheck(body("email" to email)) }, { result ->
            callback.onSuccess(GsonUtil.fromJsonStr(result, PassportAccountCheckResult::class.java))
        }, object : UserApiActionCallback() {
            override fun onStart() = callback.onStart()
            override fun onComplete() = callback.onComplete()
        })
    }

    /**
     * keepSession is true, so a successful login stores the new session under this email for the
     * next login without the password.
     */
    fun loginWithEmail(
        activity: Activity?, email: String?, password: String?, deviceInfoHash: String?,
        callback: UserApiActionCallback?
    ) = login(activity, email, true, callback) {
        api().emailLogin(body("email" to email, "password" to password, "deviceInfoHash" to deviceInfoHash))
    }

    /**
     * Registering logs straight in through the same path, so the new account becomes the current
     * one and its session is kept.
     */
    fun registerWithEmail(
        activity: Activity?, email: String?, password: String?, userAvatar: String?, deviceInfoHash: String?,
        verifyCode: String?, callback: UserApiActionCallback?
    ) = login(activity, email, true, callback) {
        api().emailRegister(
            body("email" to email, "password" to password, "userAvatar" to userAvatar, "deviceInfoHash" to deviceInfoHash,
                "verifyCode" to verifyCode)
        )
    }

    /**
     * Logs the email's account in with a kept session instead of the password. A refused
     * session is forgotten; with keepSession the new one is kept.
     */
    fun verifySessionId(
        activity: Activity?, loginType: String?, email: String?, password: String?, deviceInfoHash: String?,
        keepSession: Boolean, continueLogin: Boolean, sessionId: String?, callback: UserApiActionCallback?
    ) = login(activity, email, keepSession, object : UserApiActionCallback() {
        override fun onStart() { callback?.onStart() }
        override fun onSuccess() { callback?.onSuccess() }
        override fun onFailed() { callback?.onFailed() }
        override fun onComplete() { callback?.onComplete() }
        // Only a server-side refusal drops the stored session, so the next attempt needs the
        // password. With no caller callback, the error is reported as not handled (false).
        override fun onServerError(errorCode: String?, errorMsg: String?): Boolean {
            removeAutoLoginSession(email)
            return callback?.onServerError(errorCode, errorMsg) ?: false
        }
    }) {
        api().verifySession(
            body("email" to email, "sessionId" to sessionId, "deviceInfoHash" to deviceInfoHash,
                "continueLogin" to continueLogin)
        )
    }

    private fun login(
        activity: Activity?, email: String?, keepSession: Boolean, callback: UserApiActionCallback?,
        call: () -> Observable<SdkHttpResult>
    ) {
        // An answer without an account throws before any state changes, so then nothing is stored
        // and the game's listener is not called from here.
        UserApiExecutor.execute(activity, { call() }, { result ->
            val info = AccountInfo.parseAccountInfo(result) ?: throw IllegalStateException("no account in the answer")
            val userInfo = AccountManager.getInstance().login(info, LOGIN_TYPE_EMAIL)
            // The session is keyed by the email, so a later login with the same email overwrites
            // the earlier one; a null email keeps nothing.
            if (keepSession && email != null) {
                prefs.edit().putString(email, info.sessionId).apply()
            }
            // The device's login list records the email as the display name next to the user id.
            UserLoginCacheManager().addUser(UserListInfo().apply {
                userid = info.userId
                name = email
            })
            // The game's listener is told last, after the account, the session and the login list
            // are all updated.
            UserCallbackManager.getInstance().onLoginSuccess(userInfo)
        }, callback)
    }

    /** Binds the email (a new passport with the password) to the logged-in account. */
    fun bindWithEmail(
        activity: Activity?, email: String?, password: String?, userAvatar: String?, deviceInfoHash: String?,
        callback: UserApiActionCallback?
    ) {
        UserApiExecutor.execute(activity, {
            api().emailBind(
                body("email" to email, "password" to password, "userAvatar" to userAvatar,
                    "deviceInfoHash" to deviceInfoHash)
            )
        }, { result ->
            AccountInfo.parseAccountInfo(result)?.let { AccountManager.getInstance().updateAccount(it) }
            // The event is posted even when the answer carries no account to update.
            EventBus.getDefault().post(UserBoundEvent())
        }, callback)
    }

    /** Has the backend mail a verify code to the email; type names the job the code is for. */
    fun sendVerifyCodeToEmailV5(activity: Activity?, email: String?, type: String?, callback: UserApiActionCallback?) {
        // This call has no result handler, so the outcome reaches the caller only through the
        // callback; the calls below work the same way.
        UserApiExecutor.execute(activity, { api().sendEmailVerifyCode(body("email" to email, "type" to type)) }, callback)
    }

    fun resetEmailPassword(
        activity: Activity?, email: String?, password: String?, verifyCode: String?, callback: UserApiActionCallback?
    ) {
        UserApiExecutor.execute(activity, {
            api().resetEmailPassword(body("email" to email, "password" to password, "verifyCode" to verifyCode))
        }, callback)
    }

    fun modifyPassword(activity: Activity?, currentPwd: String?, pwd: String?, callback: UserApiActionCallback?) {
        UserApiExecutor.execute(activity, {
            // Only the old and new passwords are sent, with no email, so the change applies to the
            // account the request runs as.
            api().modifyPassword(body("oldPassword" to currentPwd, "password" to pwd))
        }, callback)
    }

    /** Has the backend mail a confirmation link to the account's email. */
    fun verifyEmail(activity: Activity?, email: String?, callback: UserApiActionCallback?) {
        UserApiExecutor.execute(activity, { api().verifyEmail(body("email" to email)) }, callback)
    }

    companion object {
        /**
         * The login type passed to AccountManager.login for email logins, registrations and
         * session logins.
         */
        const val LOGIN_TYPE_EMAIL = "email"
        /**
         * The name of the preferences file that holds the email-to-session entries.
         */
        private const val SESSIONS = "IxriZaEmailSession"
    }
}
