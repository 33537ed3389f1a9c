/*
 * Second step of binding an email. The screen takes the email and the existing-passport flag from
 * its arguments and shows the email locked. It collects a password and asks emailViewModel to
 * bind. The bind button's spinner follows the view model's operation state, and a successful bind
 * shows a toast and closes the screen.
 */
package com.ixriza.sdk.user.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ixriza.sdk.component.util.FindViewLazy
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.util.AnalyticsPVName
import com.ixriza.sdk.component.util.StringUtil
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.widget.EmailInputView
import com.ixriza.sdk.user.base.widget.EmailPasswordView
import com.ixriza.sdk.user.base.widget.SendButton

/**
 * Second step of binding an email (the email checked by BindEmailStepOneFragment): the password,
 * the email's own one where the passport already exists, else a new one.
 */
@AnalyticsPVName(pvName = "emailbindview")
class BindEmailStepTwoFragment : BaseUCFragment() {

    /**
     * These delegates are created when the fragment is constructed, before any view exists, so
     * lazyFindView always takes its FindViewLazy(this, id) branch for them.
     */
    private val tvContentTitle: TextView? by lazyFindView(R.id.tvContentTitle)
    private val ivBack: ImageView? by lazyFindView(R.id.ivBack)
    private val btnBind: SendButton? by lazyFindView(R.id.btnBind)
    private val llEmail: EmailInputView? by lazyFindView(R.id.llEmail)
    private val llPwd: EmailPasswordView? by lazyFindView(R.id.llPwd)
    private val tvPwdHint: TextView? by lazyFindView(R.id.tvPwdHint)
    /**
     * When an argument is missing, the email becomes "" and the flag becomes false, so the screen
     * behaves as if the passport were new.
     */
    private val email by lazy { arguments?.getString(StringFog.decrypt("")) ?: "" }
    private val existingPassport by lazy { arguments?.getBoolean(StringFog.decrypt("")) ?: false }

    private fun <T : View> lazyFindView(id: Int): FindViewLazy<T> {
        val root = view
        return if (root == null) FindViewLazy(this, id) else FindViewLazy(root, id)
    }

    override fun layoutId(): Int = R.layout.uc_bind_email_step_two_view

    override fun setup() {
        hideTitle()
        tvContentTitle?.text = getStringById(R.string.sdk_bind_account_for_email_title)
        ivBack?.setOnClickListener { finish() }
        lastVisibleViewOpenedKeyboard = btnBind
        lastEditText = llPwd?.editText
        llEmail?.setCanEditable(false)
        llEmail?.setEmail(email)
        llPwd?.setDefaultVisible(true)
        llPwd?.setImeActionDoneAndRelatedButton(btnBind)
        // The password hint is shown only when the password being entered is a new one.
        tvPwdHint?.visibility = if (existingPassport) View.GONE else View.VISIBLE
        btnBind?.isEnabled = false
        btnBind?.addRelatedEditText(llPwd?.editText)
        btnBind?.setOnClickListener {
            closeInput()
            // If the password view is missing, an empty password is sent.
            emailViewModel.bindEmailAfterPasswordCheck(
                requireActivity(), email, llPwd?.password ?: "", null, existingPassport, ""
            )
        }
        emailViewModel.emailOperationResultLiveData.observe(this) {
            // State 1 (start) shows the button's progress, and every other state stops it.
            if (it == 1) btnBind?.start() else btnBind?.stop()
        }
        emailViewModel.emailBindLiveData.observe(this) {
            // A false result is ignored, so the screen stays open for another try.
            if (it) {
                // documentReplace puts the bound email into the success message.
                ToastUtil.showToastShort(
                    activity, StringUtil.documentReplace(getStringById(R.string.sdk_uc_bind_email_suc), email)
                )
                finish()
            }
        }
    }
}
