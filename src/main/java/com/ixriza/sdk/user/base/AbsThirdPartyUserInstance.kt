package com.ixriza.sdk.user.base

import android.app.Activity
import com.ixriza.sdk.user.base.model.IxriZaUserInfo

/**
 * A third-party platform as the user-center screens use it: its own sign-in authorizes, then the
 * account backend logs in (a platform account without an SDK account gets one) or binds. The
 * platform's sign-in gets the token itself.
 */
abstract class AbsThirdPartyUserInstance(val platform: String) {

    /** Runs the platform's sign-in, then the backend's login (or bind); the answer goes to listener. */
    protected abstract fun authorize(activity: Activity, login: Boolean, listener: OnUserApiCallbackListener)

    /** Logs in with the platform; pageName is the screen it was asked from. */
    fun login(activity: Activity, pageName: String?, callback: UserApiActionCallback?) =
        run(activity, true, callback)

    /** A new game on the platform's account: the backend makes the account on first login. */
    fun register(activity: Activity, callback: UserApiActionCallback?) = run(activity, true, callback)

    /** Binds the platform's account to the logged-in one. */
    fun bind(
        activity: Activity, accessToken: String?, showTip: Boolean, accessSecret: String?,
        callback: UserApiActionCallback?
    ) = run(activity, false, callback)

    private fun run(activity: Activity, login: Boolean, callback: UserApiActionCallback?) {
        callback?.onStart()
        authorize(activity, login, object : OnUserApiCallbackListener {
            override fun onSuccess(userInfo: IxriZaUserInfo?) {
                callback?.onSuccess()
                callback?.onComplete()
            }

            override fun onFailed(errorCode: Int, errorMsg: String?) {
                if (errorCode == OnUserApiCallbackListener.NETWORK_ERROR) {
                    callback?.onFailed()
                } else {
                    callback?.onServerError(errorCode.toString(), errorMsg)
                }
                callback?.onComplete()
            }
        })
    }
}
