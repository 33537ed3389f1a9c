/*
 * Hosts an email login screen that swaps one of three child pages into subContainer, chosen by a
 * page number. setup reads the launch arguments, fills the email field and builds the first
 * LoginSwitchPageChangeOptions. Later page changes arrive through the activity-scoped
 * EmailViewModel, which leads back into showPage. showPage copies flags, the selected user id and
 * any password into a fresh Bundle for the child, then posts the page number back to the view
 * model. A second observer shows or cancels the save-autofill dialog.
 */
package com.ixriza.sdk.user.ui

import android.os.Bundle
import android.view.animation.Animation
import android.view.inputmethod.EditorInfo
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.ixriza.sdk.component.util.FindViewLazy
import com.ixriza.sdk.user.base.LoginTypeMananger
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.model.LoginSwitchPageChangeOptions
import com.ixriza.sdk.user.base.model.PassportAccountCheckResult
import com.ixriza.sdk.user.base.model.SaveAutofillDialogToggle
import com.ixriza.sdk.user.base.util.cancelSaveAutofillDialog
import com.ixriza.sdk.user.base.util.showSaveAutofillDialog
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.base.widget.EmailInputEnableAutofillView
import com.ixriza.sdk.user.base.widget.EmailInputView
import com.ixriza.sdk.user.base.widget.EmailPasswordView
import com.ixriza.sdk.user.viewmodels.EmailViewModel

class LoginSwitchEmailFragment : BaseFragment() {

    /**
     * Set by showPage to the child returned by RouteUtil; it keeps the previous child when the
     * page number is not 3, 4 or 5.
     */
    var currentSubFragment: Fragment? = null

    /**
     * Scoped to the activity, so other fragments in the same activity can push page changes to
     * this one.
     */
    val emailViewModel by viewModels<EmailViewModel>(ownerProducer = { requireActivity() })

    val hasPassportIntegrated = LoginTypeMananger.hasPassportIntegrated()

    val canChange: Boolean by lazy {
        arguments?.getBoolean(StringFog.decrypt(""), false) ?: false
    }

    /**
     * Falls back to 3 when the key or the arguments are missing, so the first page shown is the
     * one in the 3 branch of showPage.
     */
    private val firstFragment: Int by lazy {
        arguments?.getInt(StringFog.decrypt(""), 3) ?: 3
    }
    private val inputEmail: String by lazy {
        arguments?.getString(StringFog.decrypt("")) ?: ""
    }
    private val selectedUserId: String by lazy {
        arguments?.getString(StringFog.decrypt("")) ?: ""
    }

    private val needVerify: Boolean by lazy {
        arguments?.getBoolean(StringFog.decrypt("")) ?: false
    }

    val isLaunchLogin: Boolean by lazy {
        arguments?.getBoolean(StringFog.decrypt(""), false) ?: false
    }

    val autofillPassword: String by lazy {
        arguments?.getString(StringFog.decrypt("")) ?: ""
    }

    // Bound to the fragment while its view does not exist yet, otherwise to the view itself
    private val emailNameView: EmailInputEnableAutofillView? by if (view == null) {
        FindViewLazy<EmailInputEnableAutofillView>(this, R.id.llEmailName)
    } else {
        FindViewLazy<EmailInputEnableAutofillView>(view!!, R.id.llEmailName)
    }
    private val autofillPasswordView: EmailPasswordView? by if (view == null) {
        FindViewLazy<EmailPasswordView>(this, R.id.etAutofillPassword)
    } else {
        FindViewLazy<EmailPasswordView>(view!!, R.id.etAutofillPassword)
    }

    override fun layoutId(): Int {
        return R.layout.uc_login_switch_email
    }

    fun getEmailInputView(): EmailInputView? {
        return emailNameView
    }

    fun getEmailPasswordView(): EmailPasswordView? {
        return autofillPasswordView
    }

    override fun setup() {
        // Registered before the first showPage call so that later page requests take the same
        // path.
        emailViewModel.loginSwitchEmailPageChangeLiveData.observe(this, Observer { options ->
            showPage(options)
        })

        emailViewModel.saveAutofillDialogToggleLiveData.observe(this, saveAutofillObserver)

        emailNameView?.toggleExpand(true)

        // A selected user id wins over inputEmail: the email becomes the name of the user found by
        // that id, and that user goes to the first page. Otherwise userInfo stays null.
        val userInfo = if (selectedUserId.isNotEmpty()) {
            emailNameView?.findUserInfoById(selectedUserId).also {
                emailNameView?.setEmail(it?.name)
            }
        } else {
            if (inputEmail.isNotEmpty()) emailNameView?.setEmail(inputEmail)
            null
        }

        // needVerify becomes the check result's flag, which showPage forwards to the child.
        val checkResult = PassportAccountCheckResult().apply {
            isValidFlag = needVerify
        }
        val options = LoginSwitchPageChangeOptions(firstFragment, checkResult, userInfo, password = autofillPassword)
        showPage(options)
    }

    /**
     * Forwards only when the current child is a BaseLoginSwitchFragment, otherwise it does
     * nothing.
     */
    internal fun delayComputeScrollY() {
        if (currentSubFragment is BaseLoginSwitchFragment) {
            (currentSubFragment as BaseLoginSwitchFragment).delayComputeScrollY()
        }
    }

    internal fun showPage(options: LoginSwitchPageChangeOptions) {
        val validPage = options.page
        val checkResult = options.checkResult
        val checkUserInfo = options.selectedUser

        // A new Bundle on each call, so values from an earlier page are not carried over; the user
        // id, flag and password are added only when present.
        val args = Bundle()

        args.putBoolean(StringFog.decrypt(""), canChange)

        args.putBoolean(StringFog.decrypt(""), isLaunchLogin)

        checkUserInfo?.apply {
            args.putString(StringFog.decrypt(""), userid)
        }
        checkResult?.apply {
            args.putBoolean(StringFog.decrypt(""), isValidFlag)
        }

        if (!options.password.isNullOrEmpty()) {
            args.putString(StringFog.decrypt(""), options.password)
        }
        getEmailInputView()?.reSet()

        emailNameView?.editText?.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI
        // Example: page 4 replaces the child with the second route, while page 7 matches no
        // branch, so the old child stays but the hint is still posted.
        when (validPage) {
            3 -> {
                currentSubFragment = RouteUtil.replaceSubFragment(this, StringFog.decrypt(""), R.id.subContainer, args)
            }
            4 -> {
                currentSubFragment = RouteUtil.replaceSubFragment(this, StringFog.decrypt(""), R.id.subContainer, args)
            }
            5 -> {
                currentSubFragment = RouteUtil.replaceSubFragment(this, StringFog.decrypt(""), R.id.subContainer, args)
            }
        }

        // postValue delivers later on the main thread, after the replacement has been requested.
        emailViewModel.commonHintLiveData.postValue(validPage)
    }

    /**
     * isCommit true shows the dialog and false cancels it.
     */
    private val saveAutofillObserver = Observer<SaveAutofillDialogToggle> { toggle ->
        if (toggle.isCommit) {
            showSaveAutofillDialog()
        } else {
            cancelSaveAutofillDialog()
        }
    }

    /**
     * Empty override, so the end of an animation triggers nothing here.
     */
    override fun onAnimationEnd(animation: Animation?) {}
}
