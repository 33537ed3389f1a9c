/*
 * Hosts the account switch and login screen: with a passport login it shows email or mobile child
 * fragments in a container, and otherwise a list of third-party login buttons with a privacy
 * agreement. setup reads the arguments, picks one of these two branches and subscribes to the
 * email and mobile view models. Page-change events keep currentPage and the back icon in sync, and
 * sub-page requests go through switchPage, which replaces the child fragment and carries the typed
 * email or mobile number across. currentPage, currentPageTag and the two child fragment references
 * are shared state read by back handling, keyboard events and animation callbacks.
 */
package com.ixriza.sdk.user.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixriza.sdk.component.util.FindViewLazy
import com.ixriza.sdk.component.util.LogUtil
import com.ixriza.sdk.user.base.LoginTypeMananger
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.ScrollerViewHelper
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.keyboardmonitor.KeyboardMonitor
import com.ixriza.sdk.user.base.model.LoginSwitchPageChangeOptions
import com.ixriza.sdk.user.base.model.LoginTypeInfo
import com.ixriza.sdk.user.base.model.ScrollerViewByOffset
import com.ixriza.sdk.user.base.util.FragmentAnimationUtil
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.base.util.ThrottlerFastClicksHelper
import com.ixriza.sdk.user.base.util.cancelSaveAutofillDialog
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getDefaultImportantForAutofill
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.hideNavigation
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.base.util.isNetworkConnected
import com.ixriza.sdk.user.base.util.setImportantForAutofillNo
import com.ixriza.sdk.user.base.widget.PrivacyAgreementAcceptView
import com.ixriza.sdk.user.base.widget.UCGridItemDecoration
import com.ixriza.sdk.user.facebook.ThirdPartyAdapter
import com.ixriza.sdk.user.viewmodels.PrivacyAgreementViewModel

internal open class LoginSwitchFragment : BaseUCFragment() {
    /**
     * Read once at construction; initThirdParties feeds this list to the adapter and uses its size
     * for the item decoration.
     */
    var thirdPartyTypes: List<LoginTypeInfo> = LoginTypeMananger.getIntegratedThirdParties()
    val passportIntegrated: Boolean = LoginTypeMananger.hasPassportIntegrated()
    /**
     * Each view lookup by id is wrapped in a Lazy, so it is resolved on first access and then
     * cached for later reads.
     */
    private val privacyAgreementViewLazy: Lazy<PrivacyAgreementAcceptView?> =
        if (view == null) FindViewLazy(this, R.id.thirdLoginPrivacyTerms) else FindViewLazy(view!!, R.id.thirdLoginPrivacyTerms)
    private val contentTitleLazy: Lazy<TextView?> =
        if (view == null) FindViewLazy(this, R.id.tvContentTitle) else FindViewLazy(view!!, R.id.tvContentTitle)
    private val backIconLazy: Lazy<ImageView?> =
        if (view == null) FindViewLazy(this, R.id.ivBack) else FindViewLazy(view!!, R.id.ivBack)
    private val containerViewLazy: Lazy<View?> =
        if (view == null) FindViewLazy(this, R.id.flContainer) else FindViewLazy(view!!, R.id.flContainer)
    private val thirdLoginViewLazy: Lazy<View?> =
        if (view == null) FindViewLazy(this, R.id.llThirdLogin) else FindViewLazy(view!!, R.id.llThirdLogin)
    private val switchScrollViewLazy: Lazy<View?> =
        if (view == null) FindViewLazy(this, R.id.svSwitch) else FindViewLazy(view!!, R.id.svSwitch)
    private val commonHintViewLazy: Lazy<TextView?> =
        if (view == null) FindViewLazy(this, R.id.tvCommonHint) else FindViewLazy(view!!, R.id.tvCommonHint)
    private val thirdPartyRecyclerLazy: Lazy<RecyclerView?> =
        if (view == null) FindViewLazy(this, R.id.rvThirdNoEmail) else FindViewLazy(view!!, R.id.rvThirdNoEmail)
    private val switchAccountAreaLazy: Lazy<View?> =
        if (view == null) FindViewLazy(this, R.id.llSwitchAccountArea) else FindViewLazy(view!!, R.id.llSwitchAccountArea)
    /**
     * True only when both email and mobile login are integrated; switchPage passes it to every
     * child fragment it creates.
     */
    private val canChangeLazy = lazy { LoginTypeMananger.hasEmailIntegrated() && LoginTypeMananger.hasMobileIntegrated() }
    val canChange: Boolean get() = canChangeLazy.value
    /**
     * Records which child, email or mobile, is currently shown; switchPage sets it, and
     * switchToPage and keyboardVisibleChanged branch on it.
     */
    private var currentPageTag: String = StringFog.decrypt("")

    /**
     * Without the argument key, the page is 1 when email is integrated and 2 otherwise; with no
     * arguments and no email login, initFragments therefore opens the mobile child first.
     */
    val firstFragment: Int by lazy {
        if (arguments != null && arguments?.containsKey(StringFog.decrypt("")) == true) {
            arguments?.getInt(StringFog.decrypt(""), 1) ?: 1
        } else {
            if (LoginTypeMananger.hasEmailIntegrated()) 1 else 2
        }
    }

    /**
     * Each argument value is read once and falls back to an empty string; initFragments forwards
     * them to the first child fragment.
     */
    val inputEmail: String by lazy {
        arguments?.getString(StringFog.decrypt("")) ?: ""
    }
    val inputMobile: String by lazy {
        arguments?.getString(StringFog.decrypt("")) ?: ""
    }
    val regionCode: String by lazy {
        arguments?.getString(StringFog.decrypt("")) ?: ""
    }

    val selectedUserId: String by lazy {
        arguments?.getString(StringFog.decrypt("")) ?: ""
    }

    /**
     * False when the arguments are missing.
     */
    val needVerify: Boolean by lazy {
        arguments?.getBoolean(StringFog.decrypt("")) ?: false
    }
    val fragmentSource: String by lazy {
        arguments?.getString(StringFog.decrypt("")) ?: ""
    }
    val autofillPassword: String by lazy {
        arguments?.getString(StringFog.decrypt("")) ?: ""
    }

    override fun layoutId(): Int {
        return R.layout.uc_login_switch_fragment
    }

    override fun isDialogStyle(): Boolean {
        return false
    }

    /**
     * The page view is tracked with false here only in the third-party branch, pairing the true
     * report sent from setup.
     */
    override fun onDestroyView() {
        if (!passportIntegrated) {
            reportViewModel.trackPagePv(false, StringFog.decrypt(""))
        }
        super.onDestroyView()
    }

    /**
     * Any currentPage other than -1, 3 or 6 counts as a sub page. Before finishing, the scroll
     * helper's view reference is cleared and a pending autofill save dialog is cancelled.
     */
    private fun onBackIconClick(@Suppress("UNUSED_PARAMETER") view: View) {
        // Sub pages go back to the main email or mobile page, the main pages close the fragment
        if (currentPage != -1 && currentPage != 3 && currentPage != 6) {
            switchToPage()
        } else {
            scrollerViewHelper.scrollView = null
            cancelSaveAutofillDialog()
            finish()
        }
    }

    val ivBack: ImageView? get() = backIconLazy.value
    /**
     * -1 means no page yet, 3 is the main email page and 6 is the main mobile page; other values
     * are sub pages reported by the view models.
     */
    private var currentPage = -1
    /**
     * Input typed in one child is kept here so it can be handed to the other child when switchPage
     * swaps them.
     */
    private var savedMobile: String? = null
    private var savedRegionCode: String? = null
    private var savedEmail: String? = null
    var mobileFragment: Fragment? = null
    var emailFragment: Fragment? = null

    /**
     * When arguments exist but lack the key, Bundle.getInt returns 0 rather than -1, so
     * updateBackVisibility and onBackIconClick then treat the screen as a sub page.
     */
    override fun setup() {
        val bundle = arguments
        currentPage = bundle?.getInt(StringFog.decrypt("")) ?: -1
        hideTitle()
        // Only this source gets the login title and a keyboard monitor on the hosting activity.
        if (StringFog.decrypt("") == fragmentSource) {
            tvContentTitle?.text = getString(R.string.sdk_uc_account_login_title)
            KeyboardMonitor.injectMonitor(requireActivity())
        } else {
            tvContentTitle?.text = getString(R.string.sdk_switch_account_for_email_title)
        }
        ivBack?.setOnClickListener { view -> onBackIconClick(view) }
        // Passport branch: the child container replaces the third-party area, and initFragments
        // picks and shows the first child.
        if (passportIntegrated) {
            containerView?.visibility = View.VISIBLE
            thirdLoginView?.visibility = View.GONE
            initFragments()
        } else {
            containerView?.visibility = View.GONE
            thirdLoginView?.visibility = View.VISIBLE
            // Setting weight 0 and WRAP_CONTENT stops the scroll area from taking the remaining
            // height, which leaves room for the third-party list below it.
            val layoutParams = switchScrollView?.layoutParams as? LinearLayout.LayoutParams
            layoutParams?.let {
                it.weight = 0.0f
                it.height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
            initThirdParties()
            // Visibility comes from the activity-scoped view model, so other fragments of the same
            // activity see the same privacy state.
            privacyAgreementView?.run {
                visibility = if (privacyAgreementViewModel.isPrivacyLayoutVisible()) View.VISIBLE else View.GONE
                setViewModel(privacyAgreementViewModel)
            }
            // The extra bottom margin is added only when the privacy terms are actually shown.
            if (!passportIntegrated && privacyAgreementView?.visibility == View.VISIBLE) {
                val marginBottom = resources.getDimension(R.dimen.ucprivacy_terms_entry_bottom_margin).toInt()
                val marginLayoutParams = privacyAgreementView?.layoutParams as? LinearLayout.LayoutParams
                marginLayoutParams?.bottomMargin = marginBottom
            }
            reportViewModel.trackPagePv(true, StringFog.decrypt(""))
        }
        updateBackVisibility()
        // Both children report page changes here; this keeps currentPage, and with it the back
        // icon, current.
        emailViewModel.loginSwitchEmailPageChangeLiveData.observe(this) { loginSwitchPageChangeOptions ->
            currentPage = loginSwitchPageChangeOptions.page
            updateBackVisibility()
        }
        mobileViewModel.loginSwitchMobilePageChangeLiveData.observe(this) { loginSwitchPageChangeOptions ->
            currentPage = loginSwitchPageChangeOptions.page
            updateBackVisibility()
        }

        // After an account deletion the screen returns to the main page. For mobile, the reported
        // string decides whether the number field is cleared.
        emailViewModel.accountDeletedLiveData.observe(this) { _ ->
            switchToPage()
        }
        mobileViewModel.accountDeletedLiveData.observe(this) { mobile ->
            switchToPage(mobile?.contains(StringFog.decrypt("")) == true)
        }

        // Hint codes from either child go through the same mapping as the codes used by
        // switchPage.
        emailViewModel.commonHintLiveData.observe(this) { title ->
            updateTitle(title)
        }

        mobileViewModel.commonHintLiveData.observe(this) { title ->
            updateTitle(title)
        }
    }

    /**
     * Posting page 3 or 6 also triggers the observers in setup, which set currentPage again. The
     * keyboard is closed only when the child's input field does not hold focus, so a user still
     * typing keeps it open.
     */
    private fun switchToPage(isMobile: Boolean = false) {
        if (StringFog.decrypt("") == currentPageTag) {
            emailViewModel.loginSwitchEmailPageChangeLiveData.value = LoginSwitchPageChangeOptions(3)
            currentPage = 3
            val emailView = (emailFragment as? LoginSwitchEmailFragment)?.getEmailInputView()
            if (emailView?.editText?.isFocused != true) {
                closeInput()
            }
        } else {
            mobileViewModel.loginSwitchMobilePageChangeLiveData.value = LoginSwitchPageChangeOptions(6, clearMobile = isMobile)
            currentPage = 6
            val mobileInputView = (mobileFragment as? LoginSwitchMobileFragment)?.findAreaMobileInputView()
            if (mobileInputView?.editText?.isFocused != true) {
                closeInput()
            }
        }
        updateBackVisibility()
    }

    /**
     * Calls that arrive before the root view exists are ignored. When the keyboard opens, only the
     * active child recomputes its scroll offset. When it closes, navigation is hidden and focus is
     * cleared. Back view handling runs in both cases.
     */
    override fun keyboardVisibleChanged(isOpen: Boolean) {
        if (mRootView == null) {
            return
        }
        if (isOpen) {
            when (currentPageTag) {
                StringFog.decrypt("") -> {
                    (emailFragment as? LoginSwitchEmailFragment)?.delayComputeScrollY()
                }

                StringFog.decrypt("") -> {
                    (mobileFragment as? LoginSwitchMobileFragment)?.delayComputeScrollY()
                }
            }
        } else {
            hideNavigation()
            clearEditTextFocus()
        }
        handleBackView()
    }

    /**
     * The activity's current autofill setting is saved before descendants are excluded, so
     * resetActivityImportantForAutofill can restore it later.
     */
    override fun disableActivityImportantForAutofill() {
        activityImportantForAutofill = activity?.getDefaultImportantForAutofill()
        activity?.let {
            it.setImportantForAutofillNo(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS)
        }
    }

    override fun resetActivityImportantForAutofill() {
        activity?.let {
            it.setImportantForAutofillNo(this.activityImportantForAutofill)
        }
    }

    /**
     * Side padding is applied only in landscape and only for one fragment source; other cases keep
     * the layout's own padding.
     */
    override fun resetDimension() {
        if (isLandscape() && TextUtils.equals(fragmentSource, StringFog.decrypt(""))) {
            val dimension = resources.getDimension(R.dimen.uc_login_expire_content_area_lr_margin).toInt()
            switchAccountArea?.setPadding(dimension, 0, dimension, 0)
        }
    }

    /**
     * A visible back icon means a sub page, and the base class handles it. In landscape with
     * another source, the parent UserCenterFragment is closed. In every remaining case the press
     * is only logged and otherwise consumed.
     */
    override fun handleBackPressed() {
        if (ivBack?.visibility == View.VISIBLE) {
            super.handleBackPressed()
            return
        }
        if (isLandscape() && StringFog.decrypt("") != fragmentSource) {
            val parentFragment = parentFragment
            if (parentFragment is UserCenterFragment) {
                parentFragment.finish()
            }
            return
        }
        LogUtil.d(StringFog.decrypt(""))
    }

    /**
     * Worked values: dy 0 scrolls back to the top. dy 120 with scrollY 40 targets 160, while dy
     * 120 with scrollY 0 targets 120. dy -80 with scrollY 30 gives -50, which is clamped to 0. The
     * title is refreshed once the scroll finishes.
     */
    private fun scrollInnerView(scrollOffset: ScrollerViewByOffset) {
        if (finished) return
        val stubView = stubView ?: return
        val startYOffset = scrollOffset.dy
        val currentScrollY = stubView.scrollY
        val dstY = if (startYOffset == 0) startYOffset else if (currentScrollY > 0) currentScrollY + startYOffset else startYOffset
        ScrollerViewHelper.startScrollByY(stubView, if (dstY < 0) 0 else dstY, function = {
            updateTvContentTitle()
        })
    }

    /**
     * For the first matching source the back icon always shows. For the second source, or in
     * landscape, it is hidden on the main pages 3 and 6 and before any page is set (-1).
     */
    private fun updateBackVisibility() {
        when {
            StringFog.decrypt("") == fragmentSource -> {
                showBack()
            }
            StringFog.decrypt("") == fragmentSource || isLandscape() -> when (currentPage) {
                3, 6, -1 -> {
                    hideBack()
                }

                else -> {
                    showBack()
                }
            }

            else -> {
                showBack()
            }
        }
    }

    val tvContentTitle: TextView? get() = contentTitleLazy.value

    /**
     * Codes 4 and 7 show the login hint and 5 and 8 the register hint. Every other code, including
     * the initial pages 1 and 2, shows the switch-account hint.
     */
    private fun updateTitle(requestCode: Int) {
        when (requestCode) {
            4 -> {
                commonHintView?.text = getStringById(R.string.sdk_uc_loginaccount_title)
            }

            7 -> {
                commonHintView?.text = getStringById(R.string.sdk_uc_loginaccount_title)
            }

            5, 8 -> {
                commonHintView?.text = getStringById(R.string.sdk_uc_registeraccount_title)
            }
            else -> {
                commonHintView?.text = getStringById(R.string.sdk_uc_switchaccount_title)
            }
        }
    }

    // Shared with the hosting activity as the ViewModelStoreOwner
    val privacyAgreementViewModel: PrivacyAgreementViewModel by viewModels(ownerProducer = { requireActivity() })

    /**
     * Null when the layout has no privacy terms view; the click listener then skips the acceptance
     * check.
     */
    private val privacyAgreementView: PrivacyAgreementAcceptView? get() = privacyAgreementViewLazy.value

    /**
     * The decoration is added only while none exists, so repeated calls do not stack spacing. The
     * adapter, however, is rebuilt on every call.
     */
    fun initThirdParties() {
        thirdPartyRecycler?.let { recycler ->
            recycler.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            if (recycler.itemDecorationCount == 0) {
                val itemVerticalSpace = resources.getDimension(R.dimen.uc_bind_third_party_item_vertical_space).toInt()
                recycler.addItemDecoration(UCGridItemDecoration(0, itemVerticalSpace, 1, thirdPartyTypes.size))
            }
            recycler.adapter = ThirdPartyAdapter(
                requireContext(),
                accountViewModel.getAccountInfo(),
                thirdPartyTypes,
                passportIntegrated,
                1,
                false,
                thirdPartyClickListener
            )
        }
    }

    /**
     * The click is reported before the privacy check, so taps made without accepting the terms are
     * still reported. The throttle then drops repeated fast taps before the third-party login
     * starts.
     */
    private val thirdPartyClickListener = object : ItemClickListener<LoginTypeInfo> {
        override fun onItemClicked(position: Int, item: LoginTypeInfo) {
            if (!isNetworkConnected()) {
                return
            }
            thirdPartyViewModel.reportThirdPartyBtnClick(item.platform, StringFog.decrypt(""))
            if (privacyAgreementView != null && privacyAgreementView?.isAcceptPrivacyTerms == false) {
                return
            }
            if (!ThrottlerFastClicksHelper.isEffectiveClick(StringFog.decrypt(""))) {
                return
            }
            thirdPartyViewModel.loginThirdParty(requireActivity(), item.platform, StringFog.decrypt(""))
        }
    }

    /**
     * In landscape only one source gets the vertical transition, and every other source returns
     * null, meaning no animation. In portrait the base class decides.
     */
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        var animation: Animation? = null
        if (isLandscape()) {
            if (StringFog.decrypt("") == fragmentSource) {
                animation = FragmentAnimationUtil.createVerticalTransitAnimation(requireActivity(), tag, transit, enter, nextAnim)
            }
        } else {
            animation = super.onCreateAnimation(transit, enter, nextAnim)
        }
        return animation
    }

    /**
     * The end of this fragment's animation is passed on only to the child for the current main
     * page, 3 or 6; sub pages receive nothing.
     */
    override fun onAnimationEnd(animation: Animation?) {
        when (currentPage) {
            3 -> ((emailFragment as? BaseFragment)?.onAnimationEnd(animation))
            6 -> (mobileFragment as? BaseFragment)?.onAnimationEnd(animation)
        }
    }

    /**
     * When one child asks to switch, the other child's last input saved by switchPage is passed
     * along. The email side hands over the saved mobile number and region, and the mobile side the
     * saved email.
     */
    private fun initFragments() {
        emailViewModel.loginSwitchPageChangeLiveData.observe(this) { options ->
            switchPage(options, Bundle().apply {
                putString(StringFog.decrypt(""), savedMobile)
                putString(StringFog.decrypt(""), savedRegionCode)
            })
        }
        mobileViewModel.loginSwitchPageChangeLiveData.observe(this) { options ->
            switchPage(options, Bundle().apply {
                putString(StringFog.decrypt(""), savedEmail)
            })
        }
        emailViewModel.scrollerViewLiveData.observe(this) { scrollerViewByOffset ->
            scrollInnerView(scrollerViewByOffset)
        }
        mobileViewModel.scrollerViewLiveData.observe(this) { scrollerViewByOffset ->
            scrollInnerView(scrollerViewByOffset)
        }
        // A page given in the arguments is kept. Otherwise firstFragment picks it: for example,
        // firstFragment 2 with currentPage -1 gives 6.
        val bundle = Bundle().apply {
            if (firstFragment == 1) {
                if (currentPage == -1) {
                    currentPage = 3
                }
            } else if (firstFragment == 2 && currentPage == -1) {
                currentPage = 6
            }
            putString(StringFog.decrypt(""), inputEmail)
            putString(StringFog.decrypt(""), inputMobile)
            putString(StringFog.decrypt(""), regionCode)
            putString(StringFog.decrypt(""), selectedUserId)
            putString(StringFog.decrypt(""), autofillPassword)
            putBoolean(StringFog.decrypt(""), needVerify)
            putInt(StringFog.decrypt(""), currentPage)
        }
        switchPage(LoginSwitchPageChangeOptions(firstFragment), bundle)
    }

    /**
     * The keyboard is closed first. Page codes 1, 4 and 5 load the email child, and codes 2, 7 and
     * 8 load the mobile child. Any other code replaces nothing but still updates the hint.
     */
    private fun switchPage(options: LoginSwitchPageChangeOptions, bundle: Bundle?) {
        closeInput()
        val requestCode = options.page
        bundle?.putBoolean(StringFog.decrypt(""), canChange)
        bundle?.putBoolean(StringFog.decrypt(""), StringFog.decrypt("") == fragmentSource)
        when (requestCode) {
            // Email pages
            1, 4, 5 -> {
                emailFragment = RouteUtil.replaceSubFragment(this, StringFog.decrypt(""), R.id.flContainer, bundle)
                // The previous mobile child's number and region are read before its reference is
                // cleared, so they can later be handed to the email side.
                savedMobile = (mobileFragment as? LoginSwitchMobileFragment)?.findAreaMobileInputView()?.mobile
                savedRegionCode = (mobileFragment as? LoginSwitchMobileFragment)?.findAreaMobileInputView()?.country?.regionCode
                mobileFragment = null
                currentPageTag = StringFog.decrypt("")
            }
            // Mobile pages
            2, 7, 8 -> {
                mobileFragment = RouteUtil.replaceSubFragment(this, StringFog.decrypt(""), R.id.flContainer, bundle)
                // The previous email child's address is saved the same way before its reference is
                // dropped.
                savedEmail = (emailFragment as? LoginSwitchEmailFragment)?.getEmailInputView()?.email
                emailFragment = null
                currentPageTag = StringFog.decrypt("")
            }
        }
        updateTitle(requestCode)
    }

    /**
     * These getters resolve their Lazy lookups on first read and return null if the layout has no
     * view with that id.
     */
    private val containerView: View? get() = containerViewLazy.value
    private val thirdLoginView: View? get() = thirdLoginViewLazy.value
    private val switchScrollView: View? get() = switchScrollViewLazy.value
    private val commonHintView: TextView? get() = commonHintViewLazy.value
    private val thirdPartyRecycler: RecyclerView? get() = thirdPartyRecyclerLazy.value
    internal val switchAccountArea: View? get() = switchAccountAreaLazy.value
}
