/*
 * Runs the first step of binding an email. It collects an address, checks it locally and then
 * through the activity-scoped EmailViewModel, and opens a follow-up fragment with flags chosen
 * from the check result. Check results, busy state, scroll offsets and page switches all travel
 * through that shared view model's LiveData. setup must run first to wire the views and observers.
 * Keyboard focus and scrolling are handled after the entry animation ends, or when the fragment is
 * shown again.
 */
package com.ixriza.sdk.user.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.animation.Animation
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.ixriza.sdk.component.util.FindViewLazy
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.user.base.AccountManager
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.ScrollerViewHelper
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.model.IdentifyIdBindCheckResult
import com.ixriza.sdk.user.base.model.ScrollerViewByOffset
import com.ixriza.sdk.user.base.util.RunnableTaskHelper
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.base.util.openInput
import com.ixriza.sdk.user.base.util.postDelayed
import com.ixriza.sdk.user.base.widget.EmailInputView
import com.ixriza.sdk.user.base.widget.SendButton
import com.ixriza.sdk.user.viewmodels.AnalyticsReportViewModel
import com.ixriza.sdk.user.viewmodels.EmailViewModel

class BindEmailStepOneFragment : BaseFragment() {

    /**
     * Both view models are obtained with requireActivity() as owner, so other fragments of the
     * same activity see the same LiveData.
     */
    private val emailViewModel: EmailViewModel by viewModels({ requireActivity() })
    private val reportViewModel: AnalyticsReportViewModel by viewModels({ requireActivity() })
    private val operationObserver: Observer<Int> = Observer<Int> { onEmailOperationResult(it) }
    /**
     * Read once from the arguments. Missing arguments or a missing key give false, which hides
     * mobileButton in setup.
     */
    private val canChange by lazy {
        arguments?.getBoolean(StringFog.decrypt(""), false) ?: false
    }
    /**
     * The lookup source is fixed when the property is initialised: the fragment itself if it has
     * no view yet, otherwise that view.
     */
    private val emailInputView: EmailInputView? by (if (view == null) FindViewLazy<EmailInputView>(this, R.id.llEmail)
    else FindViewLazy<EmailInputView>(view!!, R.id.llEmail))
    private val sendButton: SendButton? by (if (view == null) FindViewLazy<SendButton>(this, R.id.btnNext)
    else FindViewLazy<SendButton>(view!!, R.id.btnNext))
    private val mobileButton: TextView? by (if (view == null) FindViewLazy<TextView>(this, R.id.btnMobile)
    else FindViewLazy<TextView>(view!!, R.id.btnMobile))

    override fun layoutId(): Int {
        return R.layout.uc_bind_step_one_view
    }

    override fun setup() {
        emailInputView?.toggleExpand(false)
        emailInputView?.editText?.hint = getStringById(R.string.sdk_uc_email_inputbox)
        emailInputView?.setImeActionDoneAndRelatedButton(sendButton)
        sendButton?.isEnabled = false
        sendButton?.addRelatedEditText(emailInputView?.editText)
        sendButton?.setOnClickListener { onEmailNextClick(it) }
        mobileButton?.visibility = if (canChange) View.VISIBLE else View.GONE
        mobileButton?.setOnClickListener { onMobileClick(it) }
        emailViewModel.emailCheckLiveData.observe(this, Observer {
            onEmailCheckResult(it)
        })
        emailViewModel.emailOperationResultLiveData.observe(this, operationObserver)
        // The root's grandparent is cast to View and passed as the container to scroll. This runs
        // only when mRootView is set.
        mRootView?.let { rootView ->
            emailInputView?.setAutoScrollConfig(rootView.parent.parent as View, mobileButton)
        }
    }

    override fun onAnimationEnd(animation: Animation?) {
        // In landscape the keyboard is neither opened nor closed here.
        if (isLandscape()) return
        if (TextUtils.isEmpty(emailInputView?.email)) {
            emailInputView?.editText?.requestFocus()
            openInput(emailInputView?.editText)
        } else {
            closeInput()
        }
    }

    internal fun delayComputeScrollY() {
        // Does nothing unless the email field currently holds the activity's focus.
        if (emailInputView?.editText != activity?.currentFocus) return
        this.postDelayed(RunnableTaskHelper.DELAY_MILLIS_GEN_OFFSETY, {
            val scrollOffsetY = ScrollerViewHelper.computeOpenedKeyboardScrollY(
                    requireActivity(), mRootView, mobileButton)
            // A null offset counts as 0. With 0 and the keyboard already visible, nothing is
            // posted, so the current scroll stays. With 0 and no keyboard, ScrollerViewByOffset(0,
            // 0) is posted to reset it.
            val scrollTargetY = scrollOffsetY ?: 0
            if (scrollTargetY == 0 && keyboardVisible) return@postDelayed
            emailViewModel.scrollerViewLiveData.value = ScrollerViewByOffset(0, scrollTargetY)
        })
    }

    private fun onEmailNextClick(view: View) {
        closeInput()
        reportViewModel.trackPageBtnClick(StringFog.decrypt(""), StringFog.decrypt(""))
        // An invalid address only shows the rule error and sends no check request.
        if (emailViewModel.isEmailValid(requireActivity(), emailInputView?.email)) {
            emailViewModel.checkIdentifyId(requireActivity(), emailInputView?.email, StringFog.decrypt(""))
        } else {
            emailInputView?.setTextRuleError()
        }
    }

    private fun onMobileClick(view: View) {
        emailViewModel.emailMobilePageChangeLiveData.postValue(2)
    }

    private fun onEmailCheckResult(identifyCheckResult: IdentifyIdBindCheckResult) {
        // Re-enables the button that onEmailOperationResult disabled while the request was
        // running.
        mobileButton?.isEnabled = true
        // Outcomes by result. If passportcreated is set, a logged-in non-guest sees the used-email
        // toast, an existing project sees the registered toast, and any other case opens with
        // (true, true, false) and validflag forced false. If it is not set, validflag plus
        // bindflag gives (false, false, false), bindflag alone gives (true, true, true), and
        // neither gives the defaults (true, false, false).
        if (identifyCheckResult.passportcreated) {
            val account = AccountManager.getInstance().getLoginedAccount()
            if (account != null && !account.isGuest) {
                ToastUtil.showToast(activity, getString(R.string.sdk_email_has_been_used_message), Toast.LENGTH_LONG)
            } else {
                if (identifyCheckResult.projectExisted) {
                    ToastUtil.showToast(activity, getString(R.string.sdk_uc_hint_reg_email_registered), Toast.LENGTH_LONG)
                } else {
                    // apply mutates this same result object, so the bundle written in
                    // openNextFragment stores validflag as false.
                    openNextFragment(identifyCheckResult.apply { validflag = false }, true, true, false)
                }
            }
        } else if (identifyCheckResult.validflag) {
            if (identifyCheckResult.bindflag) {
                openNextFragment(identifyCheckResult, false, flag3 = false)
            } else {
                openNextFragment(identifyCheckResult)
            }
        } else {
            if (identifyCheckResult.bindflag) {
                openNextFragment(identifyCheckResult, true, true, true)
            } else {
                openNextFragment(identifyCheckResult)
            }
        }
    }

    private fun onEmailOperationResult(operationResult: Int) {
        // The value 1 means a request is in progress: the send button shows its running state and
        // switching to mobile is blocked. Any other value ends that state.
        if (operationResult == 1) {
            mobileButton?.isEnabled = false
            sendButton?.start()
        } else {
            mobileButton?.isEnabled = true
            sendButton?.stop()
        }
    }

    private fun openNextFragment(
            identifyCheckResult: IdentifyIdBindCheckResult,
            flag2: Boolean = true,
            flag3: Boolean = false,
            flag4: Boolean = false
    ) {
        closeInput()
        val bundle = Bundle()
        bundle.putString(StringFog.decrypt(""), emailInputView?.email)
        // Five keyed values go to the next fragment: the current email, the result's validflag,
        // and the three caller-chosen flags in order.
        bundle.putBoolean(StringFog.decrypt(""), identifyCheckResult.validflag)
        bundle.putBoolean(StringFog.decrypt(""), flag2)
        bundle.putBoolean(StringFog.decrypt(""), flag3)
        bundle.putBoolean(StringFog.decrypt(""), flag4)
        openFragment(StringFog.decrypt(""), bundle)
    }

    override fun onDestroyView() {
        // The page-view end event is reported only if the fragment is visible when its view is
        // destroyed.
        if (!isHidden) {
            reportViewModel.trackPagePv(false, StringFog.decrypt(""))
        }
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // When shown again, the focus and keyboard logic from onAnimationEnd runs, then the scroll
        // offset is recomputed. In landscape both are skipped.
        if (!hidden) {
            if (isLandscape()) return
            onAnimationEnd(null)
            delayComputeScrollY()
        }
    }
}
