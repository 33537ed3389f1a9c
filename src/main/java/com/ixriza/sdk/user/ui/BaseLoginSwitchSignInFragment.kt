/*
 * Base for sign-in screens that reads the selected user, launch flag and autofill password from
 * fragment arguments, keeps mutable sign-in state for subclasses, and looks up or clears stored
 * auto-login sessions. Login results from both the email and the mobile view model go to one
 * abstract callback. setup() must run first to register that routing.
 */
package com.ixriza.sdk.user.ui

import androidx.lifecycle.Observer
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.model.UserListInfo

abstract class BaseLoginSwitchSignInFragment : BaseLoginSwitchFragment() {

    /**
     * Read lazily on first access, so arguments must be set before then; with no arguments this
     * stays null.
     */
    val selectUserId: String? by lazy {
        arguments?.getString(
            StringFog.decrypt(""),
            ""
        )
    }

    /**
     * Falls back to false when the fragment has no arguments.
     */
    val isLaunchLogin: Boolean by lazy {
        arguments?.getBoolean(
            StringFog.decrypt(""),
            false
        ) ?: false
    }

    val autofillPassword: String by lazy {
        arguments?.getString(
            StringFog.decrypt(""),
            ""
        ) ?: ""
    }

    var isRemoveAll: Boolean = false
    var isAutoLogin: Boolean = false
    var autoUserId: String? = null
    var autoSessionId: String? = null
    var defaultPassword: String? = null
    var currentSelectedEmail: String? = null
    var isResetPassword: Boolean = false

    // Looks up the session by account name first, then falls back to the user id.
    fun getAutoLoginSession(userInfo: UserListInfo?): String? {
        val sessionId = emailViewModel.getAutoLoginSession(userInfo?.name)
        // An empty session counts as missing, so a blank name-keyed result also falls through to
        // the user-id lookup.
        return if (sessionId.isNullOrEmpty()) emailViewModel.getAutoLoginSession(userInfo?.userid) else sessionId
    }

    fun removeAutoLoginSession(userInfo: UserListInfo?) {
        // Both keys are cleared because getAutoLoginSession may have found the session under
        // either one.
        emailViewModel.removeAutoLoginSession(userInfo?.name)
        emailViewModel.removeAutoLoginSession(userInfo?.userid)
    }

    abstract fun loginOperationResult(loginResult: Int)
    /**
     * One shared observer instance, so the email and mobile registrations feed the same callback.
     */
    private val loginObserver = Observer<Int> { loginResult ->
        loginOperationResult(loginResult)
    }

    override fun setup() {
        super.setup()

        defaultPassword = getString(R.string.uc_default_password)

        // The fragment is the lifecycle owner, so results are delivered only while it is at least
        // started.
        emailViewModel.loginResultLiveData.observe(this, loginObserver)
        mobileViewModel.loginResultLiveData.observe(this, loginObserver)
    }
}
