/*
 * Second step of binding a mobile number: the number, area code and region come in through the
 * fragment arguments and are shown read-only, a verification code is requested one second after
 * setup, and the user enters that code (plus a new password when required) before submitting.
 * Requests go through mobileViewModel, and results come back on two LiveData streams observed in
 * setup. The send-code stream starts the code countdown. The operation stream drives the bind
 * button's progress and, on success, shows a toast and later flags mobileBindLiveData. setup must
 * run before any result can arrive, since it registers both observers.
 */
package com.ixriza.sdk.user.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer

import com.ixriza.sdk.component.util.FindViewLazy
import com.ixriza.sdk.component.util.StringUtil
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.util.AnalyticsPVName
import com.ixriza.sdk.user.base.util.RunnableTaskHelper
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.postDelayed
import com.ixriza.sdk.user.base.widget.AreaMobileInputView
import com.ixriza.sdk.user.base.widget.BaseInputView
import com.ixriza.sdk.user.base.widget.EmailPasswordView
import com.ixriza.sdk.user.base.widget.EmailVerifyCodeView
import com.ixriza.sdk.user.base.widget.SendButton

@AnalyticsPVName(pvName = "mobilebindview")
class BindMobileStepTwoFragment : BaseEmailFragment() {

    /**
     * Each view field picks its lookup source when the fragment object is built: the fragment
     * itself while it has no view, otherwise that view.
     */
    val tvContentTitle: TextView? by if (view == null) FindViewLazy<TextView>(this, R.id.tvContentTitle)
    else FindViewLazy<TextView>(view!!, R.id.tvContentTitle)
    val ivBack: ImageView? by if (view == null) FindViewLazy<ImageView>(this, R.id.ivBack)
    else FindViewLazy<ImageView>(view!!, R.id.ivBack)
    private val btnBind: SendButton? by if (view == null) FindViewLazy<SendButton>(this, R.id.btnBind)
    else FindViewLazy<SendButton>(view!!, R.id.btnBind)
    val llArea: AreaMobileInputView? by if (view == null) FindViewLazy<AreaMobileInputView>(this, R.id.llArea)
    else FindViewLazy<AreaMobileInputView>(view!!, R.id.llArea)
    private val llPwd: EmailPasswordView? by if (view == null) FindViewLazy<EmailPasswordView>(this, R.id.llPwd)
    else FindViewLazy<EmailPasswordView>(view!!, R.id.llPwd)
    private val tvPwdHint: TextView? by if (view == null) FindViewLazy<TextView>(this, R.id.tvPwdHint)
    else FindViewLazy<TextView>(view!!, R.id.tvPwdHint)
    private val llVerifyCode: EmailVerifyCodeView? by if (view == null) FindViewLazy<EmailVerifyCodeView>(this, R.id.llVerifyCode)
    else FindViewLazy<EmailVerifyCodeView>(view!!, R.id.llVerifyCode)
    private val rlBackground: View? by if (view == null) FindViewLazy<View>(this, R.id.rl_background)
    else FindViewLazy<View>(view!!, R.id.rl_background)
    /**
     * Arguments are read lazily on first use, so a missing bundle or key gives an empty string
     * here rather than failing.
     */
    private val mobileNumber by lazy {
        arguments?.getString(StringFog.decrypt("")) ?: ""
    }
    private val areaCode by lazy {
        arguments?.getString(StringFog.decrypt("")) ?: ""
    }
    /**
     * Defaults to true, so the password field is shown unless the caller passes false explicitly.
     */
    private val needPassword by lazy {
        arguments?.getBoolean(StringFog.decrypt("")) ?: true
    }
    private val regionCode by lazy {
        arguments?.getString(StringFog.decrypt("")) ?: ""
    }
    private val regionRegex by lazy {
        arguments?.getString(StringFog.decrypt("")) ?: ""
    }

    /**
     * Kept in a field so one observer instance is registered with mobileOperationResultLiveData.
     */
    private val mOperationObserver = Observer<Int> { message ->
        onMobileOperationResult(message)
    }

    // 1 starts the bind button's progress, 2 means the mobile was bound, anything else stops the progress
    private fun onMobileOperationResult(message: Int) {
        when (message) {
            1 -> btnBind?.start()

            // Success inserts mobileNumber into the toast text and sets mobileBindLiveData to true
            // only after RunnableTaskHelper.DELAY_MILLIS_RESULT_NOTIFY, scheduled through
            // runnableTaskHelper.
            2 -> {
                ToastUtil.showToastShort(
                    activity, StringUtil.documentReplace(
                        getStringById(R.string.sdk_uc_bind_email_suc), mobileNumber
                    )
                )
                postDelayed(RunnableTaskHelper.DELAY_MILLIS_RESULT_NOTIFY, {
                    mobileViewModel?.mobileBindLiveData?.value = true
                }, runnableTaskHelper)
            }

            else -> btnBind?.stop()
        }
    }

    override fun layoutId(): Int = R.layout.uc_bind_mobile_step_two_view

    /**
     * Only codes 2 and 5 start the send countdown on the verify-code view; every other code leaves
     * it as it is.
     */
    override fun onVerifyCodeSent(code: Int) {
        when (code) {
            2, 5 -> llVerifyCode?.start()
        }
    }

    /**
     * Despite its name, this only asks for a verification code to be sent to the number; the
     * actual binding request is made in submitForm.
     */
    private fun bindMobile() {
        val gamePlayerName = IxriZaCore.getGamePlayerName()
        mobileViewModel.sendVerifyCodeToMobile(
            requireActivity(),
            mobileNumber,
            areaCode,
            regionCode,
            gamePlayerName,
            regionRegex
        )
    }

    /**
     * The password is checked first, and only when needPassword is true; then the code is checked.
     * The first failing check marks its field and returns without sending anything. Empty fields
     * reach the checks as "". pwd is passed even when needPassword is false, together with that
     * flag.
     */
    private fun submitForm() {
        reportViewModel.trackPageBtnClick(
            StringFog.decrypt(""),
            StringFog.decrypt("")
        )
        val pwd: String = llPwd?.password ?: ""
        val verifyCode: String = llVerifyCode?.verifyCode ?: ""
        if (needPassword && !mobileViewModel.checkNewPasswordRule(requireActivity(), pwd)) {
            llPwd?.setTextRuleError()
            return
        }
        if (!mobileViewModel.checkVerifyCodeRule(requireActivity(), verifyCode)) {
            llVerifyCode?.setTextRuleError()
            return
        }

        mobileViewModel.bindMobile(
            requireActivity(),
            areaCode,
            mobileNumber,
            regionCode,
            pwd,
            verifyCode,
            needPassword,
            pageNameForPV
        )
    }

    override fun setup() {
        hideTitle()

        tvContentTitle?.text = getStringById(R.string.sdk_bind_account_for_email_title)

        ivBack?.setOnClickListener {
            finish()
        }

        lastVisibleViewOpenedKeyboard = btnBind

        // The number row cannot be edited; it is filled from the arguments, and the country is
        // looked up from regionCode.
        llArea?.apply {
            setCanEditable(false)
            toggleExpand(false)
            mobile = mobileNumber
            areaCode = this@BindMobileStepTwoFragment.areaCode
            country = countryViewModel.findCountry(regionCode)
        }
        llPwd?.apply {
            setDefaultVisible(true)
            // The password hint shows only while the password field has focus, and the event is
            // still forwarded to the shared focus listener.
            setEditTextFocusChangeListener(object : BaseInputView.EditTextFocusChangeListener {
                override fun onFocusChange(view: View, hasFocus: Boolean) {
                    tvPwdHint?.visibility = if (hasFocus) View.VISIBLE else View.GONE
                    commonEditTextFocusChangeListener.onFocusChange(view, hasFocus)
                }
            })
        }
        llVerifyCode?.apply {
            setSendText(getStringById(R.string.sdk_send_button))
            editText?.hint = getStringById(R.string.sdk_uc_mobileCode_inputbox)
            // Tapping Send hides the keyboard and repeats the same request as the automatic one
            // below.
            setSendVerifyAction {
                closeInput()
                bindMobile()
            }
            setEditTextFocusChangeListener(commonEditTextFocusChangeListener)
        }

        // With a password, the keyboard moves from the code field to the password field, and Done
        // there is tied to btnBind. Without one, Done on the code field is tied to btnBind.
        if (needPassword) {
            llPwd?.visibility = View.VISIBLE
            llPwd?.setImeActionDoneAndRelatedButton(btnBind)
            llVerifyCode?.setImeActionNext()
            llVerifyCode?.setNextFocusEditText(llPwd?.editText)
            btnBind?.addRelatedEditText(llPwd?.editText)
            lastEditText = llPwd?.editText
        } else {
            llPwd?.visibility = View.GONE
            llVerifyCode?.setImeActionDoneAndRelatedButton(btnBind)
            lastEditText = llVerifyCode?.editText
        }
        // The button starts disabled and is linked to the code field, and also to the password
        // field when one is needed.
        btnBind?.apply {
            isEnabled = false
            addRelatedEditText(llVerifyCode?.editText)
            setOnClickListener {
                closeInput()
                submitForm()
            }
        }

        // Both observers use the fragment as lifecycle owner.
        mobileViewModel.mobileOperationResultLiveData.observe(
            this,
            mOperationObserver
        )

        mobileViewModel.mobileSendVerifyCodeLiveData.observe(this) {
            onVerifyCodeSent(it)
        }

        // The first code request is made automatically 1000 ms after setup, scheduled through
        // runnableTaskHelper.
        postDelayed(1000L, {
            bindMobile()
        }, runnableTaskHelper)

        // Auto-scroll for the password field is set up only when the background view is found.
        rlBackground?.let { llPwd?.setAutoScrollConfig(it, tvPwdHint) }
    }
}
