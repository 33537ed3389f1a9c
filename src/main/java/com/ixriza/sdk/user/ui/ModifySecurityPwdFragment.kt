/*
 * Runs the screen for changing a security password: three password inputs are checked locally and
 * then passed to securityViewModel, whose LiveData drives the confirm button's progress state and
 * closes the screen on success. A value read from the fragment arguments decides whether the
 * reset-password dialog opens by itself. In landscape it opens at the end of setup; otherwise it
 * opens when the enter animation ends. Focus changes in the new-password fields swap the password
 * hint for the reset link. Users without a passport binding get a service icon that opens the FAQ
 * instead of the reset link.
 */
package com.ixriza.sdk.user.ui

import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.ixriza.sdk.component.util.FindViewLazy
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.user.base.FAQServiceManager
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.ResetPwdServiceManager
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.model.SecurityResetPasswordResult
import com.ixriza.sdk.user.base.util.AnalyticsPVName
import com.ixriza.sdk.user.base.util.RunnableTaskHelper
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.base.util.postDelayed
import com.ixriza.sdk.user.base.widget.BaseInputView
import com.ixriza.sdk.user.base.widget.EmailPasswordView
import com.ixriza.sdk.user.base.widget.SendButton

@AnalyticsPVName(pvName = "modifysafepassview")
class ModifySecurityPwdFragment : BaseUCFragment() {

    /**
     * Used only for the new and confirm fields: it toggles the hint and reset link first, then
     * passes the event to the base listener so shared focus handling still runs.
     */
    private val focusChangeListener: BaseInputView.EditTextFocusChangeListener =
        object : BaseInputView.EditTextFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                setProgressVisible(hasFocus)
                commonEditTextFocusChangeListener.onFocusChange(v, hasFocus)
            }
        }

    /**
     * Closes the screen only when the reset finishes successfully; every other state of the reset
     * flow is ignored here.
     */
    private val resetResultObserver = Observer<SecurityResetPasswordResult> {
        if (it.isSuccess()) {
            finish()
        }
    }
    /**
     * Read lazily, once, from the arguments; it falls back to an empty string when there are no
     * arguments or no entry.
     */
    private val safePassAction by lazy { arguments?.getString(StringFog.decrypt("")) ?: "" }

    private val confirmButton by findViewLazy<SendButton>(R.id.btnConfirm)
    val ivRight by findViewLazy<ImageView>(R.id.ivRight)
    val tvContentTitle by findViewLazy<TextView>(R.id.tvContentTitle)
    private val oldPwdView by findViewLazy<EmailPasswordView>(R.id.llOldPwd)
    private val newPwdView by findViewLazy<EmailPasswordView>(R.id.llNewPwd)
    private val reNewPwdView by findViewLazy<EmailPasswordView>(R.id.llReNewPwd)
    private val backgroundView by findViewLazy<View>(R.id.rl_background)
    private val pwdHintView by findViewLazy<TextView>(R.id.tvPwdHint)
    private val resetPwdView by findViewLazy<TextView>(R.id.tvResetSecurityPwd)

    // Binds to the fragment itself while its view is not created yet, otherwise to the view
    private fun <T : View> findViewLazy(id: Int): FindViewLazy<T> {
        val root = view
        return if (root == null) FindViewLazy(this, id) else FindViewLazy(root, id)
    }

    /**
     * Hides the keyboard before the dialog appears; does nothing when accountInfo is null.
     */
    private fun showResetDialog() {
        closeInput()
        accountInfo?.let {
            ResetPwdServiceManager.showResetSecurityPassword(
                this,
                it,
                StringFog.decrypt("")
            )
        }
    }

    override fun layoutId(): Int = R.layout.uc_modify_security_pwd_fragment

    /**
     * Portrait path for the automatic reset dialog, deferred until the enter animation completes;
     * the landscape path runs in setup, so only one of the two fires.
     */
    override fun onAnimationEnd(animation: Animation?) {
        super.onAnimationEnd(animation)
        if (safePassAction == StringFog.decrypt("") && !isLandscape()) {
            showResetDialog()
        }
    }

    override fun setup() {
        // These tell the base class which view must stay visible above the keyboard and which
        // field is last in the input chain.
        lastVisibleViewOpenedKeyboard = confirmButton
        lastEditText = reNewPwdView?.getEditText()
        hideTitle()
        tvContentTitle?.text = getStringById(R.string.sdk_modify_security_pwd_title)
        confirmButton?.setOnClickListener { submitPasswordChange() }
        oldPwdView?.setTextHint(getStringById(R.string.sdk_modify_security_pwd_old_inputbox))
        newPwdView?.setTextHint(getStringById(R.string.sdk_modify_security_pwd_new_inputbox))
        reNewPwdView?.setTextHint(getStringById(R.string.sdk_modify_security_pwd_reenter_new_inputbox))
        oldPwdView?.setNextFocusEditText(newPwdView?.getEditText())
        newPwdView?.setNextFocusEditText(reNewPwdView?.getEditText())
        oldPwdView?.setEditTextFocusChangeListener(commonEditTextFocusChangeListener)
        newPwdView?.setEditTextFocusChangeListener(focusChangeListener)
        reNewPwdView?.setEditTextFocusChangeListener(focusChangeListener)
        // The confirm field gets the Done action linked to the confirm button, and the other two
        // get Next. Each field is registered with the button, which starts disabled.
        listOfNotNull(oldPwdView, newPwdView, reNewPwdView).forEach {
            it.setDefaultVisible(false)
            if (it === reNewPwdView) {
                it.setImeActionDoneAndRelatedButton(confirmButton)
            } else {
                it.setImeActionNext()
            }
            confirmButton?.addRelatedEditText(it.getEditText())
        }
        confirmButton?.setEnabled(false)
        resetPwdView?.setOnClickListener {
            showResetDialog()
        }
        // Without a passport binding the reset link is hidden, and the header's right button opens
        // the FAQ for closing the security password instead.
        if (!hasPassportAndBind()) {
            resetPwdView?.visibility = View.GONE
            showRightButton()
            ivRight?.setImageResource(R.drawable.uc_header_service)
            ivRight?.setOnClickListener {
                FAQServiceManager.showFAQForCloseSecurityPwd(requireActivity(), StringFog.decrypt(""))
            }
        }

        // Only the first matching state is handled. On success a toast is shown, and the finish is
        // posted through runnableTaskHelper after DELAY_MILLIS_RESULT_NOTIFY so the message can be
        // seen.
        securityViewModel.modifyPwdLiveData.observe(this, Observer {
            if (it.isStart()) {
                confirmButton?.start()
            } else if (it.isCompleted()) {
                confirmButton?.stop()
            } else if (it.isSuccess()) {
                ToastUtil.showToastShort(activity, R.string.sdk_modify_security_pwd_success_message)
                postDelayed(RunnableTaskHelper.DELAY_MILLIS_RESULT_NOTIFY, {
                    finish()
                }, runnableTaskHelper)
            }
        })
        securityViewModel.resetPwdLiveData.observe(this, resetResultObserver)
        // Auto-scroll is configured only when the background view exists. The new and confirm
        // fields also pass the hint view so it is taken into account while scrolling.
        backgroundView?.let {
            oldPwdView?.setAutoScrollConfig(it)
            newPwdView?.setAutoScrollConfig(it, pwdHintView)
            reNewPwdView?.setAutoScrollConfig(it, pwdHintView)
        }
        if (safePassAction == StringFog.decrypt("") && isLandscape()) {
            showResetDialog()
        }
    }

    /**
     * Checks run in a fixed order: old length, new length, confirm length, then new equals
     * confirm. The first failure marks that field with a rule error, resets the frames of the
     * other two, and returns without sending a request. For example, a valid old password with a
     * too-short new one flags only the new field.
     */
    private fun submitPasswordChange() {
        closeInput()
        val oldPassword = oldPwdView?.getPassword()
        val newPassword = newPwdView?.getPassword()
        val confirmPassword = reNewPwdView?.getPassword()
        if (!securityViewModel.isSecurityPasswordLengthValid(requireActivity(), oldPassword)) {
            oldPwdView?.setTextRuleError()
            newPwdView?.changeBoxFrameResource(false)
            reNewPwdView?.changeBoxFrameResource(false)
            return
        }
        if (!securityViewModel.isSecurityPasswordLengthValid(requireActivity(), newPassword)) {
            newPwdView?.setTextRuleError()
            oldPwdView?.changeBoxFrameResource(false)
            reNewPwdView?.changeBoxFrameResource(false)
            return
        }
        if (!securityViewModel.isSecurityPasswordLengthValid(requireActivity(), confirmPassword)) {
            reNewPwdView?.setTextRuleError()
            oldPwdView?.changeBoxFrameResource(false)
            newPwdView?.changeBoxFrameResource(false)
            return
        }
        if (!emailViewModel.checkPasswordEqualsRule(requireActivity(), newPassword, confirmPassword)) {
            reNewPwdView?.setTextRuleError()
            oldPwdView?.changeBoxFrameResource(false)
            newPwdView?.changeBoxFrameResource(false)
            return
        }
        securityViewModel.modifySecurityPassword(
            requireActivity(),
            oldPassword,
            newPassword,
            confirmPassword
        )
    }

    /**
     * A focused field shows the hint and always hides the reset link. Without focus the link is
     * shown only when hasPassportAndBind() is true, which matches its hidden state from setup.
     */
    private fun setProgressVisible(isFocus: Boolean) {
        pwdHintView?.visibility = if (isFocus) View.VISIBLE else View.GONE
        resetPwdView?.visibility = if (isFocus || !hasPassportAndBind()) View.GONE else View.VISIBLE
    }

}
