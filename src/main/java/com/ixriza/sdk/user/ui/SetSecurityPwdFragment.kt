/*
 * Drives a screen where the user sets a security password by typing it twice and confirming. setup
 * wires both password boxes to the confirm button and to a shared focus listener, then observes
 * two view model streams. submitPassword validates locally and hands the pair to
 * securityViewModel. Results from setPwdLiveData move the button through its progress states. On
 * success the fragment shows a toast, disables the back icon and after a delay posts a successful
 * switch-changed result to pwdSwitchChangedLiveData, whose observer finishes the screen.
 */
package com.ixriza.sdk.user.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ixriza.sdk.component.util.FindViewLazy
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.model.SecurityPwdSwitchChangedResult
import com.ixriza.sdk.user.base.model.SecuritySetPasswordResult
import com.ixriza.sdk.user.base.util.RunnableTaskHelper
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.postDelayed
import com.ixriza.sdk.user.base.widget.BaseInputView
import com.ixriza.sdk.user.base.widget.EmailPasswordView
import com.ixriza.sdk.user.base.widget.SendButton

class SetSecurityPwdFragment : BaseUCFragment() {

    // Views are bound lazily, from the fragment while it has no view yet, otherwise from its view
    private val btnConfirm by if (view == null) {
        FindViewLazy<SendButton>(this, R.id.btnConfirm)
    } else {
        FindViewLazy<SendButton>(view!!, R.id.btnConfirm)
    }
    val tvContentTitle by if (view == null) {
        FindViewLazy<TextView>(this, R.id.tvContentTitle)
    } else {
        FindViewLazy<TextView>(view!!, R.id.tvContentTitle)
    }
    private val llNewPwd by if (view == null) {
        FindViewLazy<EmailPasswordView>(this, R.id.llNewPwd)
    } else {
        FindViewLazy<EmailPasswordView>(view!!, R.id.llNewPwd)
    }
    private val llReNewPwd by if (view == null) {
        FindViewLazy<EmailPasswordView>(this, R.id.llReNewPwd)
    } else {
        FindViewLazy<EmailPasswordView>(view!!, R.id.llReNewPwd)
    }
    private val llSetSecurity by if (view == null) {
        FindViewLazy<View>(this, R.id.llSetSecurity)
    } else {
        FindViewLazy<View>(view!!, R.id.llSetSecurity)
    }
    private val tvPwdHint by if (view == null) {
        FindViewLazy<TextView>(this, R.id.tvPwdHint)
    } else {
        FindViewLazy<TextView>(view!!, R.id.tvPwdHint)
    }
    val ivBack by if (view == null) {
        FindViewLazy<ImageView>(this, R.id.ivBack)
    } else {
        FindViewLazy<ImageView>(view!!, R.id.ivBack)
    }

    override fun layoutId(): Int {
        return R.layout.uc_set_security_pwd_fragment
    }

    override fun setup() {
        lastVisibleViewOpenedKeyboard = btnConfirm
        hideTitle()
        tvContentTitle?.run {
            text = getStringById(R.string.sdk_uc_set_security_pwd_title)
        }

        btnConfirm?.run {
            setOnClickListener { submitPassword() }
        }
        llNewPwd?.run {
            setTextHint(getStringById(R.string.sdk_set_new_security_pwd_inputbox))
        }
        llReNewPwd?.run {
            setTextHint(getStringById(R.string.sdk_set_reenter_security_pwd_inputbox))
        }

        // Moving on from the new-password box lands in the re-entry box, which pairs with the Next
        // action set below.
        llNewPwd?.setNextFocusEditText(llReNewPwd?.editText)

        // Both boxes share this setup; only the re-entry box gets the Done action tied to the
        // confirm button and is recorded as lastEditText. Each edit text is registered with the
        // button.
        listOf(llNewPwd, llReNewPwd).forEach {
            it?.run {
                setDefaultVisible(false)
            }
            if (it == llReNewPwd) {
                it.setImeActionDoneAndRelatedButton(btnConfirm)
                lastEditText = it.editText
            } else {
                it.setImeActionNext()
            }
            it.setEditTextFocusChangeListener(focusChangeListener)
            btnConfirm?.addRelatedEditText(it.editText)
        }

        btnConfirm?.isEnabled = false

        securityViewModel.setPwdLiveData.observe(this@SetSecurityPwdFragment) { result ->
            handleSetPasswordResult(result)
        }

        // This fragment posts the success value itself after a delay in handleSetPasswordResult,
        // so a successful save ends here by closing the screen.
        securityViewModel.pwdSwitchChangedLiveData.observe(this@SetSecurityPwdFragment) { result ->
            if (result.isSuccess) {
                finish()
            }
        }

        // Auto-scroll is configured only when the container view is found; both boxes scroll
        // within it and share the same hint view.
        llSetSecurity?.let {
            llReNewPwd?.setAutoScrollConfig(it, tvPwdHint)
            llNewPwd?.setAutoScrollConfig(it, tvPwdHint)
        }
    }

    private fun handleSetPasswordResult(result: SecuritySetPasswordResult) {
        // The flags are tested in order start, completed, success, so a result with more than one
        // set takes only the first branch; for example isCompleted and isSuccess both true stops
        // the button but shows no toast.
        if (result.isStart) {
            //开始
            btnConfirm?.start()
        } else if (result.isCompleted) {
            btnConfirm?.stop()
        } else if (result.isSuccess) {
            ToastUtil.showToastShort(activity, R.string.sdk_set_security_pwd_success_message)
            // The back icon stays disabled through the delay below, until the posted result
            // finishes the screen.
            ivBack?.isEnabled = false
            // Setting the value goes through the observer registered in setup, which calls finish,
            // after the standard result delay held by runnableTaskHelper.
            postDelayed(RunnableTaskHelper.DELAY_MILLIS_RESULT_NOTIFY, {
                securityViewModel?.pwdSwitchChangedLiveData?.value =
                    SecurityPwdSwitchChangedResult(true)
            }, runnableTaskHelper)
        }
    }

    private val focusChangeListener = object : BaseInputView.EditTextFocusChangeListener {
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            // The hint follows whichever box reports the change, so it shows while a password box
            // has focus and hides when one loses it; the shared base listener still runs
            // afterwards.
            setPwdHintVisible(hasFocus)
            commonEditTextFocusChangeListener.onFocusChange(v, hasFocus)
        }
    }

    private fun setPwdHintVisible(hasFocus: Boolean) {
        tvPwdHint?.visibility = when {
            hasFocus -> View.VISIBLE
            else -> View.GONE
        }
    }

    /**
     * Checks run in a fixed order: length of the new password, then length of the re-entry, then
     * equality. The first failure marks the offending box and returns, so no request is sent.
     */
    private fun submitPassword() {
        closeInput()
        val newPwd = llNewPwd?.getPassword()
        val reNewPwd = llReNewPwd?.getPassword()
        if (!securityViewModel.isSecurityPasswordLengthValid(requireActivity(), newPwd)) {
            llNewPwd?.setTextRuleError()
            return
        }
        if (!securityViewModel.isSecurityPasswordLengthValid(requireActivity(), reNewPwd)) {
            llReNewPwd?.setTextRuleError()
            return
        }
        // A mismatch is flagged on the re-entry box, not on the first one.
        if (!securityViewModel.checkPasswordEqualsRule(
                requireActivity(),
                newPwd,
                reNewPwd
            )
        ) {
            llReNewPwd?.setTextRuleError()
            return
        }
        securityViewModel.setSecurityPassword(requireActivity(), newPwd, reNewPwd)
    }

}
