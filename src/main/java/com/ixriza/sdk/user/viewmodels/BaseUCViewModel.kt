/*
 * Base for the account screens' view models. It holds lazily created NoStickyLiveData channels
 * that screens post to and observe: page switches, login and reset-password results, autofill
 * toggles, scrolling, hints and account deletion. Password and verify-code rules are delegated to
 * CheckUtil. The current account is read from the AccountManager singleton. A shared API callback
 * turns the autofill dialog toggle off on success.
 */
package com.ixriza.sdk.user.viewmodels

import android.app.Activity

import androidx.lifecycle.ViewModel

import com.ixriza.sdk.user.base.AccountManager
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.UserApiActionCallback
import com.ixriza.sdk.user.base.model.AccountInfo
import com.ixriza.sdk.user.base.model.LoginSwitchPageChangeOptions
import com.ixriza.sdk.user.base.model.PassportResetPasswordResult
import com.ixriza.sdk.user.base.model.SaveAutofillDialogToggle
import com.ixriza.sdk.user.base.model.ScrollerViewByOffset
import com.ixriza.sdk.user.base.util.CheckUtil
import com.ixriza.sdk.user.base.util.NoStickyLiveData

abstract class BaseUCViewModel : ViewModel() {

    /**
     * Each channel below is built only on its first access through by lazy, so unused channels
     * cost nothing.
     */
    internal val emailMobilePageChangeLiveData: NoStickyLiveData<Int> by lazy {
        NoStickyLiveData<Int>()
    }

    internal val loginResultLiveData: NoStickyLiveData<Int> by lazy {
        NoStickyLiveData<Int>()
    }

    internal val resetPasswordLiveData: NoStickyLiveData<PassportResetPasswordResult> by lazy {
        NoStickyLiveData<PassportResetPasswordResult>()
    }

    internal val saveAutofillDialogToggleLiveData: NoStickyLiveData<SaveAutofillDialogToggle> by lazy {
        NoStickyLiveData<SaveAutofillDialogToggle>()
    }

    internal val loginSwitchPageChangeLiveData: NoStickyLiveData<LoginSwitchPageChangeOptions> by lazy {
        NoStickyLiveData<LoginSwitchPageChangeOptions>()
    }

    internal val loginSwitchEmailPageChangeLiveData: NoStickyLiveData<LoginSwitchPageChangeOptions> by lazy {
        NoStickyLiveData<LoginSwitchPageChangeOptions>()
    }

    internal val loginSwitchMobilePageChangeLiveData: NoStickyLiveData<LoginSwitchPageChangeOptions> by lazy {
        NoStickyLiveData<LoginSwitchPageChangeOptions>()
    }

    internal val accountDeletedLiveData: NoStickyLiveData<String> by lazy {
        NoStickyLiveData<String>()
    }

    internal val scrollerViewLiveData: NoStickyLiveData<ScrollerViewByOffset> by lazy {
        NoStickyLiveData<ScrollerViewByOffset>()
    }

    internal val commonHintLiveData: NoStickyLiveData<Int> by lazy {
        NoStickyLiveData<Int>()
    }

    /**
     * One callback instance per view model, shared by every API action that is passed it.
     */
    val userApiCallback: UserApiActionCallback = object : UserApiActionCallback() {

        override fun onSuccess() {
            super.onSuccess()
            // A successful action posts a toggle with false, so the screen observing this channel
            // receives an off state.
            saveAutofillDialogToggleLiveData.value = SaveAutofillDialogToggle(false)
        }
    }

    /**
     * 密码登录检验
     */
    internal fun checkLoginPasswordRule(activity: Activity?, password: String?): Boolean {
        // Activity may be null and is handed to CheckUtil as is. The result is CheckUtil's verdict
        // on the login password.
        return CheckUtil.checkPasswordForLogin(activity, password)
    }

    /**
     * 新密码规则检验
     */
    internal fun checkNewPasswordRule(activity: Activity?, password: String?): Boolean {
        return CheckUtil.checkPasswordNew(activity, password)
    }

    /**
     * 旧密码规则检验
     */
    internal fun checkOldPasswordRule(activity: Activity?, password: String?): Boolean {
        // Only the length of the old password is checked, not the full new-password rule.
        return CheckUtil.checkPasswordLength(activity, password)
    }

    /**
     * 密码一致性规则检验
     */
    internal fun checkPasswordEqualsRule(
            activity: Activity?,
            password: String?,
            confirm: String?
    ): Boolean {
        // Both the password and the confirmation are passed through, and equality is judged by
        // CheckUtil.
        return CheckUtil.checkPasswordEquals(activity, password, confirm)
    }

    /**
     * 验证码规则检验
     */
    internal fun checkVerifyCodeRule(activity: Activity?, code: String?): Boolean {
        return CheckUtil.checkVerifyCode(activity, code)
    }

    fun getAccountInfo(): AccountInfo? {
        // Returns whatever account the manager currently holds, which may be null.
        return AccountManager.getInstance().loginedAccount
    }

    fun notifyAccountDeleted(account: String, refreshToken: String?) {
        // The account is compared with three decrypted names, and any match posts refreshToken to
        // the deletion channel. An account matching none of them posts nothing.
        when (account) {
            StringFog.decrypt("") -> accountDeletedLiveData.value = refreshToken
            StringFog.decrypt("") ->  accountDeletedLiveData.value = refreshToken
            StringFog.decrypt("") ->  accountDeletedLiveData.value = refreshToken
        }
    }
}
