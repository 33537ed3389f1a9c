/*
 * Resets the safe password with a code texted to the account's own mobile number, which is shown
 * but cannot be edited. The Send action asks the security view model for a code for the account's
 * encrypted number. One observer starts the code countdown, and another follows the reset request
 * as it runs. Confirm checks the new password first and then the code, and only when both pass
 * does it send the reset. On success the screen shows a toast, waits, and then clicks its own back
 * button. That click restores the screen named by the tag argument and closes this one.
 */
package com.ixriza.sdk.user.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ixriza.sdk.component.util.FindViewLazy
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.user.base.AccountManager
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.model.SecurityResetPasswordResult
import com.ixriza.sdk.user.base.util.AnalyticsPVName
import com.ixriza.sdk.user.base.util.RunnableTaskHelper
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.postDelayed
import com.ixriza.sdk.user.base.util.showPreviousFromBackStack
import com.ixriza.sdk.user.base.widget.AreaMobileInputView
import com.ixriza.sdk.user.base.widget.EmailPasswordView
import com.ixriza.sdk.user.base.widget.EmailVerifyCodeView
import com.ixriza.sdk.user.base.widget.SendButton

/** Resets the safe password with a code sent to the account's bound mobile. */
@AnalyticsPVName(pvName = "resetsafepassbymobile")
internal class ResetSecurityPwdByMobileFragment : BaseEmailFragment() {
    /**
     * Read on the first back press. It falls back to an empty tag when the fragment has no
     * arguments.
     */
    private val showPreviousFragmentTag by lazy { arguments?.getString(StringFog.decrypt("")) ?: "" }
    /**
     * Uses the account held in memory, or else the one AccountManager keeps. It is read once, so
     * later account changes do not reach this screen.
     */
    private val userInfo by lazy { accountInfo ?: AccountManager.getInstance().accountFromSp }
    private val tvContentTitle: TextView? by lazyFindView(R.id.tvContentTitle)
    private val ivBack: ImageView? by lazyFindView(R.id.ivBack)
    private val btnConfirm: SendButton? by lazyFindView(R.id.btnConfirm)
    private val llArea: AreaMobileInputView? by lazyFindView(R.id.llArea)
    private val llVerifyCode: EmailVerifyCodeView? by lazyFindView(R.id.llVerifyCode)
    private val newPwdView: EmailPasswordView? by lazyFindView(R.id.llNewPwd)
    private val tvPwdHint: TextView? by lazyFindView(R.id.tvPwdHint)

    /**
     * The delegates are made at construction, before the fragment has a view. So the
     * fragment-based form is the one taken, and it binds to the fragment rather than to a fixed
     * root.
     */
    private fun <T : View> lazyFindView(id: Int): FindViewLazy<T> {
        val root = view
        return if (root == null) FindViewLazy(this, id) else FindViewLazy(root, id)
    }

    override fun layoutId(): Int = R.layout.uc_security_pwd_reset_by_mobile_fragment

    override fun setup() {
        hideTitle()
        tvContentTitle?.text = getStringById(R.string.sdk_uc_reset_security_password_title)
        // This runs for a tap and also for the delayed click after a successful reset. In both
        // cases the tagged screen is shown again before this one finishes.
        ivBack?.setOnClickListener {
            showPreviousFromBackStack(showPreviousFragmentTag)
            finish()
        }
        lastVisibleViewOpenedKeyboard = btnConfirm
        lastEditText = newPwdView?.editText
        // The number comes from the stored account. A missing area code or mobile shows as empty
        // text instead of "null".
        llArea?.setCanEditable(false)
        llArea?.setAreaCode(userInfo?.areaCode.orEmpty())
        llArea?.setMobile(userInfo?.mobile.orEmpty())
        llVerifyCode?.setSendText(getStringById(R.string.sdk_send_button))
        llVerifyCode?.editText?.hint = getStringById(R.string.sdk_uc_mobileCode_inputbox)
        llVerifyCode?.setNextFocusEditText(newPwdView?.editText)
        llVerifyCode?.setImeActionNext()
        // The keyboard is closed before the request, so it does not cover the result.
        llVerifyCode?.setSendVerifyAction {
            closeInput()
            sendVerifyCode()
        }
        newPwdView?.setTextHint(getStringById(R.string.sdk_modify_security_pwd_new_inputbox))
        newPwdView?.setDefaultVisible(true)
        newPwdView?.setImeActionDoneAndRelatedButton(btnConfirm)
        // Both inputs are registered with the confirm button. The button starts disabled.
        btnConfirm?.addRelatedEditText(newPwdView?.editText)
        btnConfirm?.addRelatedEditText(llVerifyCode?.editText)
        btnConfirm?.isEnabled = false
        btnConfirm?.setOnClickListener { validateAndSubmit() }
        // Only the values 2 and 5 start the code view's countdown. Any other value leaves the view
        // as it is.
        securityViewModel.verifyCodeSendLiveDataValue.observe(this) {
            if (it == 2 || it == 5) llVerifyCode?.start()
        }
        securityViewModel.resetPwdLiveData.observe(this) { onResetResult(it) }
    }

    private fun sendVerifyCode() {
        // Sends the account's encrypted number, area code and region code rather than any typed
        // text.
        securityViewModel.requestSafePassVc(
            requireActivity(), StringFog.decrypt(""), StringFog.decrypt(""),
            userInfo?.encryptMobile, userInfo?.areaCode, userInfo?.regionCode
        )
    }

    /**
     * The branches are checked in order, so a result that is both started and successful only
     * starts the button's spinner. On success the back button is disabled, which blocks a second
     * tap. The delayed performClick still runs its listener after DELAY_MILLIS_RESULT_NOTIFY.
     */
    private fun onResetResult(result: SecurityResetPasswordResult) {
        when {
            result.isStart -> btnConfirm?.start()
            result.isCompleted -> btnConfirm?.stop()
            result.isOperationSuccess -> {
                ToastUtil.showToastShort(activity, R.string.sdk_modify_security_pwd_success_message)
                ivBack?.isEnabled = false
                postDelayed(RunnableTaskHelper.DELAY_MILLIS_RESULT_NOTIFY, { ivBack?.performClick() }, runnableTaskHelper)
            }
        }
    }

    /**
     * The first failed check marks its own field and stops, so a bad password hides any error in
     * the code. Nothing is sent until both checks pass.
     */
    private fun validateAndSubmit() {
        closeInput()
        val newPwd = newPwdView?.password
        val code = llVerifyCode?.verifyCode
        if (!securityViewModel.isResetPasswordValid(requireActivity(), newPwd)) {
            newPwdView?.setTextRuleError()
            return
        }
        if (!securityViewModel.isSecurityPwdVerifyCodeValid(requireActivity(), code)) {
            llVerifyCode?.setTextRuleError()
            return
        }
        securityViewModel.resetSecurityPassword(requireActivity(), StringFog.decrypt(""), newPwd, code)
    }
}
