/*
 * Shows a screen where the user enters or confirms an email address and asks for a verification
 * link to be sent to it. setup wires the back arrow, the email field and the send button. Tapping
 * send validates the address, then either routes to a security-password check or calls
 * emailViewModel.verifyEmail directly; a successful check comes back through
 * onVerifySecurityPwdSuccess and makes the same call. Send results arrive on emailVerifyLiveData
 * and go to handleSendVerifyResult, which drives the button state, shows a confirmation dialog and
 * reports analytics. The fragmentSource argument decides whether leaving signals
 * emailBindVerifyLiveData or finishes.
 */
package com.ixriza.sdk.user.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.TextView

import com.ixriza.sdk.component.util.FindViewLazy
import com.ixriza.sdk.component.util.StringUtil
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.model.EmailSendVerifyResult
import com.ixriza.sdk.user.base.model.SecurityVerifyPasswordResult
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager
import com.ixriza.sdk.user.base.util.AnalyticsPVName
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.isAddedFragmentByTag
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.base.util.openInput
import com.ixriza.sdk.user.base.widget.EmailInputView
import com.ixriza.sdk.user.base.widget.SendButton

@AnalyticsPVName(pvName = "emailbindverifyview")
class VerifyEmailFragment : BaseEmailFragment() {
    /**
     * Each lookup delegate is picked once, when the property is initialized, depending on whether
     * the fragment's view exists at that moment.
     */
    private val tvContentTitle: TextView? by if (view == null) {
        FindViewLazy<TextView>(this, R.id.tvContentTitle)
    } else {
        FindViewLazy<TextView>(view!!, R.id.tvContentTitle)
    }
    private val ivBack: ImageView? by if (view == null) {
        FindViewLazy<ImageView>(this, R.id.ivBack)
    } else {
        FindViewLazy<ImageView>(view!!, R.id.ivBack)
    }
    private val tvHint: TextView? by if (view == null) {
        FindViewLazy<TextView>(this, R.id.tvHint)
    } else {
        FindViewLazy<TextView>(view!!, R.id.tvHint)
    }
    private val emailInputView: EmailInputView? by if (view == null) {
        FindViewLazy<EmailInputView>(this, R.id.llEmail)
    } else {
        FindViewLazy<EmailInputView>(view!!, R.id.llEmail)
    }
    private val sendButton: SendButton? by if (view == null) {
        FindViewLazy<SendButton>(this, R.id.btnNext)
    } else {
        FindViewLazy<SendButton>(view!!, R.id.btnNext)
    }
    private val verifyEmailArea: View? by if (view == null) {
        FindViewLazy<View>(this, R.id.llVerifyEmailArea)
    } else {
        FindViewLazy<View>(view!!, R.id.llVerifyEmailArea)
    }

    /**
     * Filled in setup, then used both to prefill the email field and as the account value in
     * trackEmailVerify.
     */
    private var accountName: String = ""
    /**
     * Lazy so arguments are read on first use rather than at construction; missing arguments yield
     * an empty string or false.
     */
    private val fragmentSource: String by lazy { arguments?.getString(StringFog.decrypt("")) ?: "" }
    private val isResetPwd: Boolean by lazy { arguments?.getBoolean(StringFog.decrypt("")) ?: false }
    private val isLaunchLogin: Boolean by lazy { arguments?.getBoolean(StringFog.decrypt(""), false) ?: false }

    override fun layoutId(): Int {
        return R.layout.uc_verify_email_fragment
    }

    override fun onAnimationEnd(animation: Animation?) {
        // Focus and keyboard are requested only for an empty field, so a prefilled address does
        // not pop up the keyboard after the enter animation.
        if (TextUtils.isEmpty(emailInputView?.email)) {
            emailInputView?.editText?.requestFocus()
            openInput(emailInputView?.editText)
        }
    }

    override fun onVerifySecurityPwdSuccess(securityVerifyPasswordResult: SecurityVerifyPasswordResult) {
        // Results carrying a different source tag are ignored, as are failed checks, which leave
        // the screen unchanged.
        if (TextUtils.equals(securityVerifyPasswordResult.fragmentSource, StringFog.decrypt(""))) {
            if (securityVerifyPasswordResult.verifySuccess) {
                emailViewModel.verifyEmail(requireActivity(), emailInputView?.email)
            }
        }
    }

    override fun resetDimension() {
        // Extra side padding applies only in landscape when launched for login; otherwise the
        // layout's own padding stays.
        if (isLandscape && isLaunchLogin) {
            val marginSize =
                resources.getDimension(R.dimen.uc_login_expire_content_area_lr_margin).toInt()
            verifyEmailArea?.setPadding(marginSize, 0, marginSize, 0)
        }
    }

    override fun setup() {
        // The argument wins; otherwise the current account's name, otherwise an empty string.
        accountName = arguments?.getString(StringFog.decrypt("")) ?: (accountInfo?.name ?: "")
        hideTitle()
        tvContentTitle?.text = getStringById(R.string.sdk_email_verification_title)
        ivBack?.setOnClickListener {
            if (StringFog.decrypt("") == fragmentSource) {
                emailViewModel.emailBindVerifyLiveData.value = true
            } else {
                finish()
            }
            // A back tap is reported with hasResult false and no result code.
            reportAnalytics(hasResult = false)
        }

        if (isRtl) {
            tvContentTitle?.gravity = Gravity.RIGHT
            tvHint?.gravity = Gravity.RIGHT
        }
        emailInputView?.toggleExpand(false)
        emailInputView?.editText?.hint = getStringById(R.string.sdk_uc_email_inputbox)
        emailInputView?.setEmail(accountName)
        emailInputView?.setImeActionDoneAndRelatedButton(sendButton)

        sendButton?.addRelatedEditText(emailInputView?.editText)
        sendButton?.setOnClickListener {
            closeInput()

            reportViewModel.trackPageBtnClick(StringFog.decrypt(""), pageNameForPV)
            // An invalid address only shows the rule error; no request is sent.
            if (emailViewModel.isEmailValid(requireActivity(), emailInputView?.email)) {
                verifyEmail()
            } else {
                emailInputView?.setTextRuleError()
            }
        }

        // Observed with the fragment as lifecycle owner, so results are delivered while it is
        // active and the observer is dropped when it is destroyed.
        emailViewModel.emailVerifyLiveData.observe(this) { result ->
            handleSendVerifyResult(result)
        }

        mRootView?.let { rootView ->
            emailInputView?.setAutoScrollConfig(rootView)
        }
    }

    private fun verifyEmail() {
        // The password check runs only when the source differs from one particular value and the
        // security-password switch is on; the return keeps the email from being sent before the
        // check passes.
        if (StringFog.decrypt("") != fragmentSource && SecurityPwdManager.getInstance().isSecurityPwdSwitchChecked()) {
            val bundle = Bundle()
            // The bundle tags the route with a source so the later SecurityVerifyPasswordResult
            // can be matched in onVerifySecurityPwdSuccess.
            bundle.putString(StringFog.decrypt(""), StringFog.decrypt(""))
            RouteUtil.open(
                requireActivity(),
                StringFog.decrypt(""),
                bundle
            )
            return
        }
        emailViewModel.verifyEmail(requireActivity(), emailInputView?.email)
    }

    /**
     * Reached from both buttons of the success dialog.
     */
    private fun handleBack() {
        if (StringFog.decrypt("") == fragmentSource) {
            emailViewModel.emailBindVerifyLiveData.value = true
            // The condition equals "no fragment with this tag is added, or landscape", so only in
            // portrait with that fragment present is the account-info sync skipped.
            if (!(isAddedFragmentByTag(StringFog.decrypt("")) && !isLandscape)) {
                emailViewModel.syncAccountInfoLiveData.value = true
            }
        } else if (StringFog.decrypt("") == fragmentSource) {
            emailViewModel.emailBindVerifyLiveData.value = true
        } else {
            finish()
        }
    }

    private fun handleSendVerifyResult(emailSendVerifyResult: EmailSendVerifyResult) {
        // Code 1 starts the send button, 2 shows the confirmation dialog, 4 reports the failure,
        // and any other code stops the button.
        when (emailSendVerifyResult.result) {
            1 -> {
                sendButton?.start()
            }
            4 -> {
                // When the result has no error message, the connection-error tooltip is used for
                // both reports.
                val message =
                    emailSendVerifyResult.errorMsg ?: getStringById(R.string.sdk_internet_connection_error_tooltip)
                reportAnalytics(
                    hasResult = true,
                    resultCode = StringFog.decrypt(""),
                    errorMsg = message
                )
                reportPageEvent(StringFog.decrypt(""), message)
            }
            2 -> {
                // The entered address is placed into the sent-link tooltip text, e.g. whatever the
                // user typed, not accountName.
                val tips = StringUtil.documentReplace(
                    getStringById(R.string.sdk_email_confirmation_link_sent_tooltip), emailInputView?.email
                )
                val tipDialog = UCCommonTipDialog()
                tipDialog.setTitleResId(true, R.string.sdk_tips_title)
                tipDialog.setContent(tips)
                tipDialog.setPositiveButtonResId(
                    R.string.sdk_confirm_button,
                    object : UCCommonTipDialog.OnPositiveButtonClickListener {
                        override fun onClick(view: View?) {
                            handleBack()
                        }
                    })
                // Closing the dialog takes the same path as confirming it, so either way the
                // screen is left through handleBack.
                tipDialog.setCloseListener(object : UCCommonTipDialog.OnCloseButtonClickListener {
                    override fun onClick(view: View?) {
                        handleBack()
                    }
                })
                UCCommonTipDialog.addDialog(requireActivity(), tipDialog)
                reportAnalytics(hasResult = true, resultCode = StringFog.decrypt(""))
                reportPageEvent(StringFog.decrypt(""))
            }
            else -> {
                sendButton?.stop()
            }
        }
    }

    /**
     * Sends a page-view result with this page's name; both values are optional and default to
     * null.
     */
    private fun reportPageEvent(resultCode: String? = null, errorMsg: String? = null) {
        reportViewModel.trackPvResult(StringFog.decrypt(""), pageNameForPV, resultCode, errorMsg)
    }

    private fun reportAnalytics(
        hasResult: Boolean,
        resultCode: String? = null,
        errorMsg: String? = null
    ) {
        // Picks the origin label from fragmentSource; any source matching neither value gets the
        // third label.
        val fromPage = if (StringFog.decrypt("") == fragmentSource) {
            StringFog.decrypt("")
        } else if (StringFog.decrypt("") == fragmentSource) {
            StringFog.decrypt("")
        } else {
            StringFog.decrypt("")
        }
        // The result flag is an empty string when hasResult is false, so back taps and send
        // outcomes are told apart.
        reportViewModel.trackEmailVerify(
            fromPage, accountName, emailInputView?.email,
            if (hasResult) StringFog.decrypt("") else "", resultCode, errorMsg
        )
    }
}
