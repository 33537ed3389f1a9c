package com.ixriza.sdk.user.ui

import androidx.lifecycle.Observer
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.model.UserListInfo

abstract class BaseLoginSwitchSignInFragment : BaseLoginSwitchFragment() {

    val selectUserId: String? by lazy {
        arguments?.getString(
            StringFog.decrypt(""),
            ""
        )
    }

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
        val sessionId = getEmailViewModel().getLoginSession(userInfo?.name)
        return if (sessionId.isNullOrEmpty()) getEmailViewModel().getLoginSession(userInfo?.userid) else sessionId
    }

    fun removeAutoLoginSession(userInfo: UserListInfo?) {
        getEmailViewModel().removeLoginSession(userInfo?.name)
        getEmailViewModel().removeLoginSession(userInfo?.userid)
    }

    abstract fun loginOperationResult(loginResult: Int)
    private val loginObserver = Observer<Int> { loginResult ->
        loginOperationResult(loginResult)
    }

    override fun setup() {
        super.setup()

        defaultPassword = getString(R.string.uc_default_password)

        getEmailViewModel().getLoginResultLiveData().observe(this, loginObserver)
        getMobileViewModel().getLoginResultLiveData().observe(this, loginObserver)
    }
}
