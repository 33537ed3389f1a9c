/*
 * Runs the mobile-number step of a login dialog: the user types a number with a country area code,
 * and the screen routes on from there. A number can reach the next screen in three ways: through
 * the Next button's server account check, through an autofilled password, or through picking a
 * saved account from the input's popup. Each way hides the parent fragment and opens a route with
 * a Bundle of arguments. The view models are scoped to the activity, and their LiveData drive the
 * follow-up steps: the account-check result, the picked country, and the button's spinner state.
 */
package com.ixriza.sdk.user.ui

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.ixriza.sdk.component.util.FindViewLazy
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.country.CountryManager
import com.ixriza.sdk.user.base.model.CountryMobileAreaCodeInfo
import com.ixriza.sdk.user.base.model.PassportAccountCheckResult
import com.ixriza.sdk.user.base.model.UserListInfo
import com.ixriza.sdk.user.base.util.CheckUtil
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.hide
import com.ixriza.sdk.user.base.util.openInput
import com.ixriza.sdk.user.base.util.postDelayed
import com.ixriza.sdk.user.base.widget.AreaMobileInputView
import com.ixriza.sdk.user.base.widget.EmailInputView
import com.ixriza.sdk.user.base.widget.SendButton
import com.ixriza.sdk.user.facebook.LaunchLoginViewFragment
import com.ixriza.sdk.user.viewmodels.AnalyticsReportViewModel
import com.ixriza.sdk.user.viewmodels.EmailViewModel
import com.ixriza.sdk.user.viewmodels.MobileViewModel

class LoginDialogMobileFragment : BaseFragment() {

    /**
     * Each view is found by id through a FindViewLazy holder, and the delegated properties below
     * read through these holders, which is why every view access uses a null-safe call.
     */
    private val llAreaLazy: FindViewLazy<AreaMobileInputView> =
        if (view == null) FindViewLazy(this, R.id.llArea) else FindViewLazy(view!!, R.id.llArea)
    private val btnNextLazy: FindViewLazy<SendButton> =
        if (view == null) FindViewLazy(this, R.id.btnNext) else FindViewLazy(view!!, R.id.btnNext)
    private val etAutofillPasswordLazy: FindViewLazy<EditText> =
        if (view == null) FindViewLazy(this, R.id.etAutofillPassword) else FindViewLazy(view!!, R.id.etAutofillPassword)
    private val llArea: AreaMobileInputView? by llAreaLazy
    private val btnNext: SendButton? by btnNextLazy
    private val etAutofillPassword: EditText? by etAutofillPasswordLazy
    /**
     * Set only by setSelectedUserInfo, once a saved account other than the typed number has been
     * chosen.
     */
    var currentSelectedUser: UserListInfo? = null
    /**
     * Records whether the mobile field had focus when the country picker was opened, so the picker
     * observer knows whether to give focus back.
     */
    private var areaFocused = false

    /**
     * Starts as the CountryManager default in setup and is then replaced by each non-null country
     * the picker delivers.
     */
    private var country: CountryMobileAreaCodeInfo? = null

    /**
     * These three view models use the activity as their owner, so they outlive this fragment and
     * are shared with any other fragment of the same activity that asks for them.
     */
    private val emailViewModel: EmailViewModel by viewModels(ownerProducer = {
        requireActivity()
    })

    private val mobileViewModel: MobileViewModel by viewModels(ownerProducer = {
        requireActivity()
    })

    val reportViewModel: AnalyticsReportViewModel by viewModels(ownerProducer = {
        requireActivity()
    })

    override fun layoutId(): Int {
        return R.layout.uc_login_dialog_mobile
    }

    /**
     * Wires listeners and observers first, then applies the default country at the end.
     */
    override fun setup() {
        llArea?.toggleExpand(true)
        llArea?.setImeActionDoneAndRelatedButton(btnNext)
        llArea?.setSelectedListener(object : EmailInputView.EmailSelectedListener {
            override fun onEmailSelected(info: UserListInfo) {
                this@LoginDialogMobileFragment.closeInput()
                setSelectedUserInfo(info)
            }
        })
        llArea?.setCountryClickListener {
            areaFocused = llArea?.editText?.isFocused ?: false
            parentFragment?.hide()

            Bundle().apply {
                putString(StringFog.decrypt(""), StringFog.decrypt(""))
                RouteUtil.open(requireActivity(), StringFog.decrypt(""), this)
            }
        }
        llArea?.setShowPopupListMaxCount(3.5F)
        // Sets the button's first state from any number already in the field: an empty or null
        // number leaves Next disabled.
        btnNext?.isEnabled = !llArea?.mobile.isNullOrEmpty()
        btnNext?.addRelatedEditText(llArea?.editText)
        btnNext?.setOnClickListener {
            closeInput()
            submitMobile()
        }
        // A mobile number together with an autofilled password goes straight to verification.
        etAutofillPassword?.addTextChangedListener(object : TextWatcher {
            // Runs on every password change but acts only when both fields are non-empty. A
            // non-numeric mobile shows a toast, marks the field, and stops without routing.
            override fun afterTextChanged(s: Editable?) {
                val mobile: String? = llArea?.mobile
                val password: String? = etAutofillPassword?.text?.toString()
                if (!mobile.isNullOrEmpty() && !password.isNullOrEmpty()) {
                    if (!CheckUtil.isNumber(mobile)) {
                        ToastUtil.showToastShort(context, R.string.sdk_mobile_format_invalid_message)
                        llArea?.setTextRuleError()
                        return
                    }
                    this@LoginDialogMobileFragment.closeInput()
                    parentFragment?.hide()
                    Bundle().apply {
                        putString(StringFog.decrypt(""), llArea?.mobile)
                        putString(StringFog.decrypt(""), password)
                        putInt(StringFog.decrypt(""), 2)
                        putInt(StringFog.decrypt(""), 7)
                        putString(StringFog.decrypt(""), StringFog.decrypt(""))
                        RouteUtil.open(requireActivity(), StringFog.decrypt(""), this, false)
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        // Receives the result of checkPassportAccount, which submitMobile starts, and turns it
        // into navigation.
        mobileViewModel.accountCheckLiveData.observe(this) {
            openCheckResultRoute(it)
        }

        // A null country leaves the current one in place, yet the refocus below still runs if the
        // field had focus before.
        mobileViewModel.pickerCountryLiveData.observe(this) {
            if (it != null) {
                country = it
                llArea?.setCountry(country)
            }
            if (areaFocused) {
                // The wait comes from the picker's transition-time integer resource, so focus and
                // the keyboard come back only after the picker animation.
                postDelayed(resources.getInteger(R.integer.uc_country_picker_transitAnimTime).toLong(), {
                    focusEmptyMobileInput()
                })
            }
        }

        mobileViewModel.mobileOperationResultLiveData.observe(
            this,
            buttonStateObserver
        )

        country = CountryManager.getInstance().defaultCountry
        llArea?.setCountry(country)
        parentFragment?.requireView()?.let { llArea?.setAutoScrollConfig(it) }
    }

    /**
     * Builds route arguments from the current number and region. For example, isPassportCreated
     * true adds 7, while false adds 8 plus the isValidFlag boolean.
     */
    private fun openCheckResultRoute(result: PassportAccountCheckResult) {
        Bundle().apply {
            putString(StringFog.decrypt(""), llArea?.mobile)
            putString(StringFog.decrypt(""), llArea?.country?.regionCode)
            putString(StringFog.decrypt(""), StringFog.decrypt(""))
            putInt(
                StringFog.decrypt(""),
                2)
            if (result.isPassportCreated) {
                putInt(
                    StringFog.decrypt(""),
                    7)
            } else {
                putInt(
                    StringFog.decrypt(""),
                    8)
                putBoolean(
                    StringFog.decrypt(""),
                    result.isValidFlag)
            }
            parentFragment?.hide()
            RouteUtil.open(requireActivity(), StringFog.decrypt(""), this, false)
        }
    }

    /**
     * Checks the number locally first. An invalid number only marks the field, while a valid one
     * starts the server check, whose answer arrives through accountCheckLiveData.
     */
    private fun submitMobile() {
        val country: CountryMobileAreaCodeInfo? = llArea?.country
        val areaCode = llArea?.areaCode
        val mobile = llArea?.mobile
        if (!mobileViewModel.isMobileValid(
                requireActivity(),
                areaCode,
                mobile,
                country?.regionCode,
                country?.regex
            )
        ) {
            llArea?.setTextRuleError()
            return
        }
        mobileViewModel.checkPassportAccount(
            requireActivity(),
            areaCode,
            mobile,
            country?.regionCode,
            country?.regex
        )
        // The click is reported only when this screen is hosted by LaunchLoginViewFragment, and it
        // is reported right after the check starts, before any result comes back.
        if (parentFragment is LaunchLoginViewFragment) {
            reportViewModel.trackPageBtnClick(StringFog.decrypt(""), StringFog.decrypt(""))
        }
    }

    private val buttonStateObserver =
        Observer<Int> { t -> updateSendButtonState(t) }

    /**
     * State 1 starts the button's progress state and 3 or 4 stop it. Any other value leaves the
     * button unchanged.
     */
    private fun updateSendButtonState(state: Int) {
        when (state) {
            1 -> btnNext?.start()
            3, 4 -> btnNext?.stop()
        }
    }

    private fun setSelectedUserInfo(info: UserListInfo?) {
        // Saved entries without a name are ignored.
        if (info?.name == null) {
            return
        }

        // Picking the entry that matches the number already typed does nothing, so the user stays
        // on this screen to continue the normal way.
        if (TextUtils.equals(info.name, llArea?.mobile)) {
            return
        }

        currentSelectedUser = info

        parentFragment?.hide()

        Bundle().apply {
            // Routes by the saved account's userid rather than by the typed number.
            putString(StringFog.decrypt(""), currentSelectedUser?.userid)
            putInt(
                StringFog.decrypt(""),
                2)
            putInt(
                StringFog.decrypt(""),
                7)
            putString(StringFog.decrypt(""), StringFog.decrypt(""))
            RouteUtil.open(requireActivity(), StringFog.decrypt(""), this, false)
        }
    }

    // Puts focus and the keyboard back on the mobile input when it is still empty.
    private fun focusEmptyMobileInput() {
        // TextUtils.isEmpty treats a null number as empty too.
        if (TextUtils.isEmpty(llArea?.mobile)) {
            llArea?.editText?.requestFocus()
            openInput(llArea?.editText)
        }
    }
}
