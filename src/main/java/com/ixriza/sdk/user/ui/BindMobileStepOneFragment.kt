/*
 * Runs the first step of binding a mobile number: the user picks a country, types a number and
 * taps send, and the fragment validates the input and asks MobileViewModel whether the number is
 * already bound. The answer returns through identifyIdBindCheckLiveData and decides whether to
 * show a toast or open one of two follow-up fragments. Email, mobile and analytics view models are
 * scoped to the activity, so this page shares state with sibling pages, such as the switch to the
 * email page and scroll offsets. The country picker opens as a route, and its choice comes back
 * through pickerCountryLiveData.
 */
package com.ixriza.sdk.user.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.animation.Animation
import android.widget.Toast
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.ixriza.sdk.component.util.FindViewLazy
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.user.base.AccountManager
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.ScrollerViewHelper
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.country.CountryManager
import com.ixriza.sdk.user.base.model.CountryMobileAreaCodeInfo
import com.ixriza.sdk.user.base.model.IdentifyIdBindCheckResult
import com.ixriza.sdk.user.base.model.ScrollerViewByOffset
import com.ixriza.sdk.user.base.util.RunnableTaskHelper
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.base.util.openInput
import com.ixriza.sdk.user.base.util.postDelayed
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.base.widget.AreaMobileInputView
import com.ixriza.sdk.user.base.widget.SendButton
import com.ixriza.sdk.user.viewmodels.AnalyticsReportViewModel
import com.ixriza.sdk.user.viewmodels.EmailViewModel
import com.ixriza.sdk.user.viewmodels.MobileViewModel

internal class BindMobileStepOneFragment : BaseFragment() {

    /**
     * Read once on first use. Missing arguments or a missing key give false, which hides the email
     * button.
     */
    private val canChange: Boolean by lazy { arguments?.getBoolean(StringFog.decrypt(""), false) ?: false }
    /**
     * The owner is requireActivity(), so any fragment in the same activity that asks with that
     * owner gets the same instance. That is how the page-change and scroller LiveData posted here
     * are shared.
     */
    private val emailViewModelLazy = viewModels<EmailViewModel>(ownerProducer = { requireActivity() })
    private val emailViewModel: EmailViewModel by emailViewModelLazy
    private val mobileViewModelLazy = viewModels<MobileViewModel>(ownerProducer = { requireActivity() })
    private val mobileViewModel: MobileViewModel by mobileViewModelLazy
    private val reportViewModelLazy = viewModels<AnalyticsReportViewModel>(ownerProducer = { requireActivity() })
    private val reportViewModel: AnalyticsReportViewModel by reportViewModelLazy

    private val llAreaLazy = view?.let { FindViewLazy<AreaMobileInputView>(it, R.id.llArea) }
        ?: FindViewLazy<AreaMobileInputView>(this, R.id.llArea)
    /**
     * Nullable, and every use goes through ?., so if the lookup finds nothing the dependent step
     * is skipped instead of throwing.
     */
    private val llArea: AreaMobileInputView? by llAreaLazy

    private val sendButtonLazy =
        view?.let { FindViewLazy<SendButton>(it, R.id.btnNext) } ?: FindViewLazy<SendButton>(this, R.id.btnNext)
    private val sendButton: SendButton? by sendButtonLazy

    private val emailButtonLazy =
        view?.let { FindViewLazy<View>(it, R.id.btnEmail) } ?: FindViewLazy<View>(this, R.id.btnEmail)
    private val emailButton: View? by emailButtonLazy

    /**
     * Starts null, is set to the default country in setup, and is replaced by picker results. Its
     * regionCode and regex feed validation and both follow-up argument bundles.
     */
    private var countryInfo: CountryMobileAreaCodeInfo? = null

    // Whether the mobile input had focus when the country picker was opened
    private var restoreInputFocus = false
    /**
     * Kept in a field so that one fixed instance is registered on mobileOperationResultLiveData.
     */
    private val pageChangeObserver = Observer<Int> {
        updateSendButton(it)
    }

    override fun layoutId(): Int {
        return R.layout.uc_bind_mobile_step_one_view
    }

    override fun onDestroyView() {
        // The page-view event with false is reported only if the fragment is visible when its view
        // is destroyed.
        if (!isHidden) {
            reportViewModel.trackPagePv(false, StringFog.decrypt(""))
        }
        super.onDestroyView()
    }

    override fun setup() {
        llArea?.toggleExpand(false)
        llArea?.editText?.hint = getStringById(R.string.sdk_uc_mobile_inputbox)
        llArea?.setCountryClickListener {
            // Records focus before the picker takes over, so the picker observer below knows
            // whether to give focus back.
            restoreInputFocus = llArea?.editText?.isFocused ?: false
            // The picker route depends on orientation.
            val path = if (isLandscape) {
                StringFog.decrypt("")
            } else {
                StringFog.decrypt("")
            }
            RouteUtil.open(requireActivity(), path)
        }
        llArea?.setImeActionDoneAndRelatedButton(sendButton)
        // The button starts disabled and is linked to the number field through addRelatedEditText.
        sendButton?.isEnabled = false
        sendButton?.addRelatedEditText(llArea?.editText)
        sendButton?.setOnClickListener {
            closeInput()
            sendMobileCode()
        }

        emailButton?.visibility = if (canChange) {
            View.VISIBLE
        } else {
            View.GONE
        }
        emailButton?.setOnClickListener {
            // Posting 1 asks whatever observes this shared LiveData to switch to the email page.
            // postValue delivers the value later on the main thread.
            emailViewModel.emailMobilePageChangeLiveData.postValue(1)
        }

        // Observed with the fragment itself as lifecycle owner, so delivery follows the fragment's
        // lifecycle rather than the view's.
        mobileViewModel.identifyIdBindCheckLiveData.observe(
            this,
            Observer {
                handleBindCheck(it)
            })
        mobileViewModel.mobileOperationResultLiveData.observe(
            this,
            pageChangeObserver
        )
        mobileViewModel.pickerCountryLiveData.observe(this, Observer {
            // A null result keeps the current country, but the focus restore below still runs.
            if (it != null) {
                countryInfo = it
                llArea?.setCountry(countryInfo)
            }

            if (restoreInputFocus) {
                val transitAnimTime =
                    resources.getInteger(R.integer.uc_country_picker_transitAnimTime)
                        .toLong()
                // Waits for the picker's transition time so the keyboard opens after the picker
                // has animated away. activity and llArea are checked again because the fragment
                // may be gone when the delay ends.
                postDelayed(transitAnimTime, {
                    if (activity != null && llArea != null) {
                        focusMobileInput()
                        delayComputeScrollY()
                    }
                })
            }
        })
        countryInfo = CountryManager.getInstance().defaultCountry
        llArea?.setCountry(countryInfo)

        mRootView?.also {
            // The auto-scroll container is the root view's grandparent, with emailButton as the
            // view to keep reachable.
            llArea?.setAutoScrollConfig(it.parent.parent as View, emailButton)
        }
    }

    override fun onAnimationEnd(animation: Animation?) {
        // In portrait, focus is requested only once the enter animation has finished.
        if (isLandscape) {
            return
        }
        focusMobileInput()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            return
        }
        // On becoming visible again in portrait, the fragment refocuses and recomputes the scroll
        // offset, as after returning from the picker.
        if (isLandscape) {
            return
        }
        focusMobileInput()
        delayComputeScrollY()
    }

    internal fun delayComputeScrollY() {
        // Acts only when the number field holds the window focus.
        if (llArea?.editText != activity?.currentFocus) {
            return
        }
        postDelayed(RunnableTaskHelper.DELAY_MILLIS_GEN_OFFSETY, {
            val resultHeight =
                ScrollerViewHelper.computeOpenedKeyboardScrollY(
                    requireActivity(),
                    mRootView,
                    emailButton
                )
            // Posts an offset when one is needed or when the keyboard is hidden. For example, a
            // null result with the keyboard hidden posts (0, 0), which resets the scroll. A null
            // result with the keyboard showing posts nothing.
            if (resultHeight ?: 0 != 0 || !keyboardVisible) {
                emailViewModel.scrollerViewLiveData.value =
                    ScrollerViewByOffset(0, resultHeight ?: 0)
            }
        })
    }

    private fun focusMobileInput() {
        // An empty number gets focus and the keyboard. A filled number only hides the keyboard, so
        // reopening the page doesn't cover the send button.
        if (TextUtils.isEmpty(llArea?.mobile)) {
            llArea?.editText?.requestFocus()
            openInput(llArea?.editText)
        } else {
            closeInput()
        }
    }

    // 1 starts the send button's countdown, 3 and 4 stop it again
    private fun updateSendButton(pageState: Int) {
        // Any other value, such as 2, leaves both buttons as they are.
        when (pageState) {
            1 -> {
                emailButton?.isEnabled = false
                sendButton?.start()
            }

            3 -> {
                emailButton?.isEnabled = true
                sendButton?.stop()
            }

            4 -> {
                emailButton?.isEnabled = true
                sendButton?.stop()
            }
        }
    }

    private fun sendMobileCode() {
        // The click is reported before validation, so rejected attempts are counted too.
        reportViewModel.trackPageBtnClick(StringFog.decrypt(""), StringFog.decrypt(""))
        val areaCode = llArea?.areaCode
        val mobile = llArea?.mobile
        // Validation uses the selected country's regionCode and regex. On failure the field shows
        // its rule error and checkIdentifyIdForMobile is never called.
        if (!mobileViewModel.isMobileValid(
                requireActivity(),
                areaCode,
                mobile,
                countryInfo?.regionCode,
                countryInfo?.regex
            )
        ) {
            llArea?.setTextRuleError()
            return
        }
        // The answer is handled in handleBindCheck when identifyIdBindCheckLiveData emits.
        mobileViewModel.checkIdentifyIdForMobile(
            requireActivity(),
            areaCode,
            mobile,
            countryInfo?.regionCode,
            countryInfo?.regex,
            StringFog.decrypt(""))
    }

    private fun handleBindCheck(bindCheckResult: IdentifyIdBindCheckResult) {
        // Example: if passportcreated is true and a non-guest account is logged in, only the
        // "already used" toast shows. If passportcreated is true with a guest or no account and
        // projectExisted is true, the "registered" toast shows. If passportcreated is false and
        // bindflag is false, step two opens.
        if (bindCheckResult.passportcreated) {
            val recentLoginedAccount = AccountManager.getInstance().loginedAccount
            if (recentLoginedAccount != null && !recentLoginedAccount.isGuest) {
                ToastUtil.showToast(
                    activity,
                    getString(R.string.sdk_mobile_has_been_used_message),
                    Toast.LENGTH_LONG
                )
            } else if (bindCheckResult.projectExisted) {
                ToastUtil.showToast(
                    activity,
                    getString(R.string.sdk_uc_hint_reg_mobile_registered),
                    Toast.LENGTH_LONG
                )
            } else {
                openNextStep()
            }
            return
        }
        if (bindCheckResult.bindflag) {
            openNextStep()
        } else {
            openBindStepTwo(bindCheckResult)
        }
    }

    /**
     * Builds the same bundle as openBindStepTwo and differs only in the final boolean, false here.
     * A missing country sends empty strings rather than null.
     */
    private fun openNextStep() {
        closeInput()
        val args = Bundle().apply {
            putString(StringFog.decrypt(""), llArea?.areaCode)
            putString(StringFog.decrypt(""), llArea?.mobile)
            putString(StringFog.decrypt(""), countryInfo?.regionCode ?: "")
            putString(StringFog.decrypt(""), countryInfo?.regex ?: "")
            putBoolean(StringFog.decrypt(""), false)
        }
        openFragment(StringFog.decrypt(""), args)
    }

    private fun openBindStepTwo(bindCheckResult: IdentifyIdBindCheckResult) {
        closeInput()
        val args = Bundle().apply {
            putString(StringFog.decrypt(""), llArea?.areaCode)
            putString(StringFog.decrypt(""), llArea?.mobile)
            putString(StringFog.decrypt(""), countryInfo?.regionCode ?: "")
            putString(StringFog.decrypt(""), countryInfo?.regex ?: "")
            // True marks this path for the opened fragment, in contrast to false in openNextStep.
            putBoolean(StringFog.decrypt(""), true)
        }
        openFragment(StringFog.decrypt(""), args)
    }
}
