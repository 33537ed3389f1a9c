/*
 * Hosts a mobile-number input row above a swappable child screen, and picks that child from a page
 * number. setup seeds the input from the fragment arguments: a chosen saved user, a typed number
 * with its region, or the default country. It then applies the initial page. Later page changes
 * arrive through the activity-scoped MobileViewModel. Each one resets the input row, replaces the
 * child in subContainer with a freshly built argument bundle and posts the page number to
 * commonHintLiveData. Country picks come back through pickerCountryLiveData and are applied only
 * when this fragment opened the picker.
 */
package com.ixriza.sdk.user.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.animation.Animation
import android.view.inputmethod.EditorInfo
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.ixriza.sdk.component.util.FindViewLazy
import com.ixriza.sdk.user.base.LoginTypeMananger
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.country.CountryManager
import com.ixriza.sdk.user.base.model.CountryMobileAreaCodeInfo
import com.ixriza.sdk.user.base.model.LoginSwitchPageChangeOptions
import com.ixriza.sdk.user.base.model.PassportAccountCheckResult
import com.ixriza.sdk.user.base.model.SaveAutofillDialogToggle
import com.ixriza.sdk.user.base.model.UserListInfo
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.base.util.cancelSaveAutofillDialog
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.base.util.openInput
import com.ixriza.sdk.user.base.util.postDelayed
import com.ixriza.sdk.user.base.util.showSaveAutofillDialog
import com.ixriza.sdk.user.base.widget.AreaMobileInputView
import com.ixriza.sdk.user.base.widget.EmailPasswordView
import com.ixriza.sdk.user.viewmodels.MobileViewModel

internal open class LoginSwitchMobileFragment : BaseFragment() {

    val hasPassportIntegrated = LoginTypeMananger.hasPassportIntegrated()
    val canChange by lazy {
        arguments?.getBoolean(
            StringFog.decrypt(""), false
        ) ?: false
    }
    /**
     * Falls back to page 6 both when the key is missing and when there are no arguments at all.
     */
    private val initialPage by lazy {
        arguments?.getInt(
            StringFog.decrypt(""),
            6
        ) ?: 6
    }
    private val inputMobile by lazy {
        arguments?.getString(StringFog.decrypt("")) ?: ""
    }
    private val regionCode by lazy {
        arguments?.getString(StringFog.decrypt("")) ?: ""
    }

    private val selectedUserId by lazy {
        arguments?.getString(StringFog.decrypt("")) ?: ""
    }

    private val needVerify by lazy {
        arguments?.getBoolean(StringFog.decrypt("")) ?: false
    }

    val isLaunchLogin by lazy {
        arguments?.getBoolean(StringFog.decrypt(""), false) ?: false
    }

    val autofillPassword by lazy {
        arguments?.getString(StringFog.decrypt("")) ?: ""
    }

    private var selectedCountry: CountryMobileAreaCodeInfo? = null
    private var countryPickerShown = false
    private var mobileFocused = false
    private var childFragment: Fragment? = null

    override fun layoutId() = R.layout.uc_login_switch_mobile
    /**
     * Scoped to the activity, so any fragment in the same activity that posts to this view model's
     * page LiveData switches the child shown here.
     */
    private val mobileViewModel: MobileViewModel by viewModels(ownerProducer = { requireActivity() })
    /**
     * The delegate is chosen once, when the fragment object is constructed, and FindViewLazy
     * resolves the input row on first access.
     */
    private val llArea: AreaMobileInputView? by if (view == null) {
        FindViewLazy<AreaMobileInputView>(this, R.id.llArea)
    } else {
        FindViewLazy<AreaMobileInputView>(view!!, R.id.llArea)
    }
    private val emailPasswordLazy: EmailPasswordView? by if (view == null) {
        FindViewLazy<EmailPasswordView>(this, R.id.etAutofillPassword)
    } else {
        FindViewLazy<EmailPasswordView>(view!!, R.id.etAutofillPassword)
    }

    /**
     * Exposes the same lazily resolved view the fragment itself uses.
     */
    fun findAreaMobileInputView(): AreaMobileInputView? = llArea

    fun findEmailPasswordView(): EmailPasswordView? = emailPasswordLazy

    /**
     * Opens the keyboard only when no number has been typed, so coming back from the picker does
     * not pull focus away from an entered number.
     */
    private fun focusMobileInput() {
        if (TextUtils.isEmpty(llArea?.mobile)) {
            llArea?.editText?.requestFocus()
            openInput(llArea?.editText)
        }
    }

    internal fun delayComputeScrollY() {
        (childFragment as? BaseLoginSwitchFragment)?.delayComputeScrollY()
    }

    override fun setup() {
        // Every page change posted to the shared LiveData goes through the same path as the
        // initial page in setup.
        mobileViewModel.loginSwitchMobilePageChangeLiveData.observe(this) {
            applyPageChangeOptions(it)
        }
        mobileViewModel.pickerCountryLiveData.observe(this) {
            // The activity-scoped LiveData can deliver an old pick when the observer starts. The
            // flag makes sure only a pick started by this fragment's country click is applied, and
            // only once.
            if (!countryPickerShown) return@observe
            countryPickerShown = false
            if (null != it) {
                if (it.regionCode != llArea?.country?.regionCode) {
                    mobileViewModel.loginSwitchMobilePageChangeLiveData.value =
                        LoginSwitchPageChangeOptions(6)
                }
                selectedCountry = it
                llArea?.country = selectedCountry
            }
            // The delay matches the picker's transition time, so the keyboard opens after the
            // picker has closed.
            if (mobileFocused) {
                postDelayed(
                    resources.getInteger(R.integer.uc_country_picker_transitAnimTime).toLong(),
                    { focusMobileInput() }
                )
            }
        }
        mobileViewModel.saveAutofillDialogToggleLiveData.observe(this, saveAutofillDialogObserver)
        llArea?.editText?.hint = getStringById(R.string.sdk_uc_mobile_next_inputbox)
        llArea?.toggleExpand(true)
        llArea?.setCountryClickListener {
            // Focus is recorded before the route opens, because opening the picker takes focus
            // away from the field.
            mobileFocused = llArea?.editText?.isFocused ?: false
            val router = if (isLandscape()) {
                StringFog.decrypt("")
            } else {
                StringFog.decrypt("")
            }
            RouteUtil.open(requireActivity(), router)
            countryPickerShown = true
        }
        // Exactly one seeding branch runs. Only the saved-user branch yields a user for the
        // initial page.
        val selectedUser: UserListInfo?
        if (selectedUserId.isNotEmpty()) {
            selectedUser = llArea?.findUserInfoById(selectedUserId)
            // This branch clears the area code and icon and leaves selectedCountry null. If page 6
            // is then applied, it fills in the default country.
            llArea?.setAreaCode("")
            llArea?.setAreaIcon(null)
            llArea?.mobile = selectedUser?.mobile.orEmpty()
        } else if (inputMobile.isNotEmpty()) {
            selectedCountry =
                CountryManager.getInstance().getCountryByRegionCode(regionCode)
            llArea?.country = selectedCountry
            llArea?.mobile = inputMobile
            selectedUser = null
        } else {
            selectedCountry = CountryManager.getInstance().defaultCountry
            llArea?.country = selectedCountry
            selectedUser = null
        }
        // Wraps needVerify in a check result, so the initial page gets the flag the same way later
        // page changes do.
        val result = PassportAccountCheckResult().apply { validFlag = needVerify }
        applyPageChangeOptions(
            LoginSwitchPageChangeOptions(
                initialPage,
                result,
                selectedUser,
                password = autofillPassword
            )
        )
    }

    private fun applyPageChangeOptions(options: LoginSwitchPageChangeOptions) {
        val page = options.page;
        val result = options.checkResult
        val selectedUser = options.selectedUser
        if (options.clearMobile) {
            llArea?.mobile = ""
        }
        // A new bundle is built on every call. The user id, the validity flag and the password are
        // included only when these options carry them, so nothing is carried over from a previous
        // page.
        val arg = Bundle()
        arg.putBoolean(
            StringFog.decrypt(""),
            canChange
        )
        arg.putBoolean(
            StringFog.decrypt(""),
            isLaunchLogin
        )
        if (null != selectedUser) {
            arg.putString(StringFog.decrypt(""), selectedUser.userid)
        }
        if (null != result) {
            arg.putBoolean(
                StringFog.decrypt(""),
                result.isValidFlag
            )
        }
        if (!options.password.isNullOrEmpty()) {
            arg.putString(
                StringFog.decrypt(""),
                options.password
            )
        }
        // The row is reset before the child is swapped, so the new page starts from a fresh input
        // state.
        llArea?.reSet()
        llArea?.editText?.apply {
            // Stops the full-screen extracted editor from covering the layout when the keyboard
            // opens in landscape.
            imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI
        }
        // For a page other than 6, 7 or 8, the current child stays, but the page number is still
        // posted as the hint below.
        when (page) {
            // Page 6 also shows the selected country, falling back to the default one
            6 -> {
                childFragment = RouteUtil.replaceSubFragment(
                    this,
                    StringFog.decrypt(""), R.id.subContainer, arg
                )
                if (null == selectedCountry) {
                    selectedCountry = CountryManager.getInstance().defaultCountry
                }
                llArea?.country = selectedCountry
            }
            7 -> {
                childFragment = RouteUtil.replaceSubFragment(
                    this,
                    StringFog.decrypt(""), R.id.subContainer, arg
                )
            }
            8 -> {
                childFragment = RouteUtil.replaceSubFragment(
                    this,
                    StringFog.decrypt(""), R.id.subContainer, arg
                )
            }
        }
        // postValue hands the value to the main thread asynchronously, so hint observers update
        // after this method returns.
        mobileViewModel.commonHintLiveData.postValue(page)
    }

    override fun onAnimationEnd(animation: Animation?) {
    }

    /**
     * A property initializer, so it is built when the fragment is constructed, before setup
     * subscribes it, even though it is declared last.
     */
    private val saveAutofillDialogObserver: Observer<SaveAutofillDialogToggle> = Observer {
        if (it.isCommit) {
            showSaveAutofillDialog()
        } else {
            cancelSaveAutofillDialog()
        }
    }
}
