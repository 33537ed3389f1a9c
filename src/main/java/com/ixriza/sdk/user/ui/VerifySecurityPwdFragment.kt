/*
 * A dialog-style fragment that asks for the security password and sends it to securityViewModel
 * for checking. setup() wires the close icon, the send button, the password box and two links, one
 * to a forget-password page and one to the reset-security-password flow. Results come back through
 * onVerifySecurityPwdSuccess, which starts and stops the send button, closes the dialog on
 * success, and on a disabled result locks the controls and closes after a delay. isSendDisabled is
 * shared between those branches so that a later completed result does not stop the button again
 * once it has been disabled.
 */
package com.ixriza.sdk.user.ui

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.ixriza.sdk.component.util.FindViewLazy
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.ResetPwdServiceManager
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.model.SecurityVerifyPasswordResult
import com.ixriza.sdk.user.base.util.RunnableTaskHelper
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getScreenWidth
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.hide
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.base.util.postDelayed
import com.ixriza.sdk.user.base.widget.EmailPasswordView
import com.ixriza.sdk.user.base.widget.SendButton

/**
 * 安全密码校验
 *
 */
internal class VerifySecurityPwdFragment : BaseUCFragment() {
    /**
     * Read in setup() from the fragment arguments; passed on as the trace source when verifying
     * and in the delayed disabled result.
     */
    private var argument: String? = null
    // 已被禁用时，完成状态不再停止发送按钮
    private var isSendDisabled = false

    val llContent: View? by lazyFindViewById(R.id.llContent)

    private val ivDialogClose: ImageView? by lazyFindViewById(R.id.ivDialogClose)

    private val sendButton: SendButton? by lazyFindViewById(R.id.btnDone)

    private val passwordView: EmailPasswordView? by lazyFindViewById(R.id.llSecurityPwd)

    private val tvCloseSecurityPwd: TextView? by lazyFindViewById(R.id.tvCloseSecurityPwd)

    private val tvResetSecurityPwd: TextView? by lazyFindViewById(R.id.tvResetSecurityPwd)

    private val lrAction: View? by lazyFindViewById(R.id.lrAction)

    // 视图未创建时从 Fragment 查找，否则从已有的根视图查找
    private fun <T> lazyFindViewById(id: Int): Lazy<T> {
        // Property delegates are built while the fragment is constructed, when view is still null,
        // so these fields take the Fragment-based lookup.
        return if (view == null) FindViewLazy(this, id) else FindViewLazy(view!!, id)
    }

    override fun layoutId(): Int {
        return R.layout.uc_verify_security_pwd_fragment
    }

    private fun finishOnClick() {
        finish()
    }

    override fun isDialogStyle(): Boolean {
        return true
    }

    override fun onResume() {
        super.onResume()
        passwordView?.editText?.clearFocus()
    }

    /**
     * The dialog width is a fraction of the screen width: 41% in landscape and 81% in portrait.
     * For example, 1080 px gives 874 px in portrait, since 874.8 is truncated by toInt().
     */
    override fun resetDimension() {
        if (isLandscape) {
            llContent?.layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            llContent?.layoutParams?.width =
                (requireActivity().getScreenWidth() * 0.41).toInt()
        } else {
            llContent?.layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            llContent?.layoutParams?.width =
                (requireActivity().getScreenWidth() * 0.81).toInt()
        }
    }

    override fun setup() {
        argument = arguments?.getString(StringFog.decrypt(""))
        mRootView?.setBackgroundColor(resources.getColor(R.color.uc_login_dialog_mask_bg_color))
        llContent?.setBackgroundResource(R.drawable.uc_login_dialog_bg)
        hideHeader()
        ivDialogClose?.setOnClickListener { finishOnClick() }
        // The button starts disabled and is tied to the password EditText.
        sendButton?.isEnabled = false
        sendButton?.addRelatedEditText(passwordView?.editText)
        sendButton?.setOnClickListener { submitPassword() }
        passwordView?.setTextHint(getStringById(R.string.sdk_close_security_pwd_inputbox))
        passwordView?.setDefaultVisible(true)
        passwordView?.setImeActionDoneAndRelatedButton(sendButton)
        passwordView?.setEditTextFocusChangeListener(commonEditTextFocusChangeListener)
        tvCloseSecurityPwd?.setOnClickListener { openForgetPwdOnClick() }
        tvResetSecurityPwd?.setOnClickListener { openResetSecurityPwdOnClick() }

        // Without a bound passport, the reset link is hidden and only the forget link stays.
        if (!hasPassportAndBind()) {
            tvResetSecurityPwd?.visibility = View.GONE
        }

        // A successful security-password switch change closes this dialog as well.
        securityViewModel.pwdSwitchChangedLiveData.observe(this, Observer {
            if (it.isSuccess) {
                finish()
            }
        })

        // The auto-scroll setup needs the root view, so it is skipped when mRootView is null;
        // every earlier step has already run by then.
        val rootView = mRootView ?: return
        passwordView?.setAutoScrollConfig(rootView, lrAction)
    }

    override fun onVerifySecurityPwdSuccess(result: SecurityVerifyPasswordResult) {
        // The flags are tested in order and only the first true branch runs, so a result that sets
        // several of them acts as the earliest one.
        if (result.isStart) {
            sendButton?.start()
            isSendDisabled = false
        } else if (result.isCompleted) {
            if (!isSendDisabled) {
                sendButton?.stop()
            }
        } else if (result.isSuccess) {
            finish()
        } else if (result.isDisabled) {
            // The flag is set before stopping the button, so a completed result that arrives later
            // skips its stop().
            isSendDisabled = true
            sendButton?.stop()
            sendButton?.isEnabled = false
            tvCloseSecurityPwd?.isEnabled = false
            tvResetSecurityPwd?.isEnabled = false
            // After DELAY_MILLIS_RESULT_NOTIFY the dialog closes and a disabled result carrying
            // argument is posted to verifyPwdLiveData for observers elsewhere.
            postDelayed(RunnableTaskHelper.DELAY_MILLIS_RESULT_NOTIFY, {
                finish()
                securityViewModel?.verifyPwdLiveData?.value =
                    SecurityVerifyPasswordResult(disabled = true, traceSource = argument)
            }, runnableTaskHelper)
        }
    }

    private fun submitPassword() {
        closeInput()
        val password = passwordView?.password

        // An invalid password only shows the rule error; no verification request is sent.
        if (!securityViewModel.isVerifyPasswordValid(requireActivity(), password)) {
            passwordView?.setTextRuleError()
            return
        }
        securityViewModel.verifySecurityPassword(requireActivity(), password, argument)
    }

    private fun openForgetPwdOnClick() {
        closeInput()
        passwordView?.clearFocus()
        // In landscape this dialog is hidden before the forget page opens; in portrait it stays
        // beneath it.
        if (isLandscape) {
            hide()
        }
        val bundle = Bundle()
        bundle.putString(StringFog.decrypt(""), StringFog.decrypt(""))
        openFragment(StringFog.decrypt(""), bundle)
    }

    private fun openResetSecurityPwdOnClick() {
        closeInput()
        passwordView?.clearFocus()
        // With no accountInfo, the click only closes the keyboard and clears focus.
        if (accountInfo != null) {
            hide()
            val bundle = Bundle()
            bundle.putString(StringFog.decrypt(""), StringFog.decrypt(""))
            ResetPwdServiceManager.showResetSecurityPassword(this, accountInfo!!, StringFog.decrypt(""), bundle)
        }
    }
}
