/*
 * Implements the shared base for the account-centre screens. It inflates a common shell with a
 * header (back, title, right button) and inflates each subclass's content layout into its
 * ViewStub. It shares activity-scoped view models and forwards their LiveData to open hooks. A
 * DisplayManager listener reapplies language, notch padding and back-button margin when the
 * rotation changes. Keyboard changes drive ScrollerViewHelper scrolling and header-title
 * visibility, and back presses arrive through the dispatcher callback or a root key listener
 * guarded by one AtomicBoolean. One-time setup runs in onViewCreated under isInitialized, the back
 * callback is re-added on each onResume, and listeners are released in onDestroyView and
 * onDestroy.
 */
package com.ixriza.sdk.user.ui

import android.hardware.display.DisplayManager
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.WindowManager
import android.view.animation.Animation
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.FragmentTransaction
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.ixriza.sdk.component.util.DeviceUtil
import com.ixriza.sdk.component.util.FindViewLazy
import com.ixriza.sdk.component.util.LogUtil
import com.ixriza.sdk.component.util.ScreenUtil
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.component.util.notch.InnerNotchScreenUtil
import com.ixriza.sdk.component.util.tryCatch
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.service.provider.SocialActionProviderService
import com.ixriza.sdk.user.base.AccountManager
import com.ixriza.sdk.user.base.LoginManager
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.ScrollerViewHelper
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.keyboardmonitor.KeyboardMonitor
import com.ixriza.sdk.user.base.model.AccountInfo
import com.ixriza.sdk.user.base.model.SecurityVerifyPasswordResult
import com.ixriza.sdk.user.base.util.FragmentAnimationUtil
import com.ixriza.sdk.user.base.util.InputBoxViewStatusHelper
import com.ixriza.sdk.user.base.util.RunnableTaskHelper
import com.ixriza.sdk.user.base.util.ThrottlerFastClicksHelper
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.hideNavigation
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.base.util.openInput
import com.ixriza.sdk.user.base.util.postDelayed
import com.ixriza.sdk.user.base.util.removeCallback
import com.ixriza.sdk.user.base.util.removeCallbacks
import com.ixriza.sdk.user.base.widget.BaseInputView
import com.ixriza.sdk.user.base.widget.InterceptKeyEventLinearLayout
import com.ixriza.sdk.user.facebook.ServiceLocator
import com.ixriza.sdk.user.viewmodels.AccountViewModel
import com.ixriza.sdk.user.viewmodels.AnalyticsReportViewModel
import com.ixriza.sdk.user.viewmodels.CountryViewModel
import com.ixriza.sdk.user.viewmodels.EmailViewModel
import com.ixriza.sdk.user.viewmodels.MobileViewModel
import com.ixriza.sdk.user.viewmodels.SecurityPasswordViewModel
import com.ixriza.sdk.user.viewmodels.ThirdPartyViewModel
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Subclasses supply layoutId() and setup(), and may override the empty open hooks. Those hooks
 * receive view-model results, autofill toggles, dimension resets and rotation changes.
 */
abstract class BaseUCFragment : BaseFragment() {

    companion object {
        /**
         * Shared by every instance. The no-argument constructor binds it to the Looper of the
         * thread that first initializes this companion, and display-listener callbacks are
         * delivered on that thread.
         */
        private val handler = Handler()
    }

    /**
     * Holds the last rotation seen. It is null until the first onViewCreated and is compared in
     * onDisplayChanged, so onDisplayOrientationChanged fires only on a real rotation change.
     */
    private var displayOrientation: Int? = null

    /**
     * While true, the focus-change listener, keyboardVisibleChanged scrolling and
     * requestRootViewFocus all do nothing.
     */
    internal var finished: Boolean = false

    var activityImportantForAutofill: Int? = null
    /**
     * Seeded from accountViewModel in the first onViewCreated and then replaced on each
     * accountInfoLiveData emission.
     */
    internal var accountInfo: AccountInfo? = null

    // Only forwarded to the scroll helper; the stored value is left unchanged.
    var lastVisibleViewOpenedKeyboard: View? = null
        set(value) {
            scrollerViewHelper.lastVisibleViewOpenedKeyboard = value
        }

    // Only forwarded to the scroll helper; the stored value is left unchanged.
    var lastEditText: EditText? = null
        set(value) {
            scrollerViewHelper.lastEditText = value
        }
    /**
     * Filled once in onViewCreated from the base util ScreenUtil. This is a different source from
     * virtualNavigationBarHeight, which is used for the back-button margin.
     */
    var navigationBarHeight: Int = 0
    private var rootViewScrollHeight: Int = 0
    /**
     * Initialised from a dimension on first setup and exposed through its getter and setter. It is
     * separate from the static ScrollerViewHelper.buttonKeyboardTopMargin set at the end of
     * onViewCreated.
     */
    private var buttonKeyboardTopMargin: Int = 0
    /**
     * Lets onResume skip re-setting the language on the first resume, since onViewCreated has only
     * just run.
     */
    private var isFirstResume: Boolean = true

    /**
     * Each delegate is chosen when the property initializer runs during construction. At that
     * point view is null, so the fragment-based FindViewLazy branch is the one taken. The same
     * pattern applies to the header and stub lookups below.
     */
    private val tvContentTitle: TextView? by (
        if (view == null) FindViewLazy<TextView>(this, R.id.tvContentTitle)
        else FindViewLazy<TextView>(view!!, R.id.tvContentTitle)
    )

    private val llHeader: View? by (
        if (view == null) FindViewLazy<View>(this, R.id.llHeader)
        else FindViewLazy<View>(view!!, R.id.llHeader)
    )

    private val llContent: View? by (
        if (view == null) FindViewLazy<View>(this, R.id.llContent)
        else FindViewLazy<View>(view!!, R.id.llContent)
    )

    private val ivBack: ImageView? by (
        if (view == null) FindViewLazy<ImageView>(this, R.id.ivBack)
        else FindViewLazy<ImageView>(view!!, R.id.ivBack)
    )

    private val ivRight: ImageView? by (
        if (view == null) FindViewLazy<ImageView>(this, R.id.ivRight)
        else FindViewLazy<ImageView>(view!!, R.id.ivRight)
    )

    private val rlRight: View? by (
        if (view == null) FindViewLazy<View>(this, R.id.rlRight)
        else FindViewLazy<View>(view!!, R.id.rlRight)
    )

    private val tvTitle: TextView? by (
        if (view == null) FindViewLazy<TextView>(this, R.id.tvTitle)
        else FindViewLazy<TextView>(view!!, R.id.tvTitle)
    )

    /**
     * Its layoutResource is replaced with layoutId() before inflate(), so one shell layout hosts
     * any subclass content.
     */
    private val stub: ViewStub? by (
        if (view == null) FindViewLazy<ViewStub>(this, R.id.stub)
        else FindViewLazy<ViewStub>(view!!, R.id.stub)
    )

    /**
     * Holds the inflated subclass content. It receives the outside-tap handler, becomes the
     * portrait scroll target and is searched for the first empty field after the open animation.
     */
    internal var stubView: View? = null

    /**
     * Every view model here uses the activity as owner, so all fragments of one activity share the
     * same instances and data.
     */
    internal val thirdPartyViewModel: ThirdPartyViewModel by viewModels(ownerProducer = {
        requireActivity()
    })

    internal val accountViewModel: AccountViewModel by viewModels(ownerProducer = {
        requireActivity()
    })

    internal val emailViewModel: EmailViewModel by viewModels(ownerProducer = {
        requireActivity()
    })

    internal val mobileViewModel: MobileViewModel by viewModels(ownerProducer = {
        requireActivity()
    })

    internal val securityViewModel: SecurityPasswordViewModel by viewModels(ownerProducer = {
        requireActivity()
    })

    internal val countryViewModel: CountryViewModel by viewModels(ownerProducer = {
        requireActivity()
    })

    internal val reportViewModel: AnalyticsReportViewModel by viewModels(ownerProducer = {
        requireActivity()
    })

    /**
     * Its scrollView and activity are reassigned on every onViewCreated, because the view can be
     * recreated.
     */
    internal val scrollerViewHelper = ScrollerViewHelper()

    /**
     * Registered on the root view only in portrait during first setup, and removed in
     * onDestroyView.
     */
    private val inputBoxViewStatusHelper: InputBoxViewStatusHelper by lazy {
        InputBoxViewStatusHelper()
    }

    /**
     * Computed once from the default locale on first access. A locale change later in the
     * fragment's life is not reflected.
     */
    val isRtl: Boolean by lazy {
        TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL
    }

    /**
     * Re-entry guard shared by the dispatcher callback and both root key listeners.
     * compareAndSet(false, true) lets only one onBackPressed run at a time, and the flag is
     * cleared afterwards. interceptBackEvent also resets it on each resume.
     */
    private val atomicHandleCallback = AtomicBoolean(false)

    /**
     * Enabled from creation. interceptBackEvent adds it with viewLifecycleOwner, so the dispatcher
     * drops it when the view is destroyed.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(true) {

        override fun handleOnBackPressed() {
            if (atomicHandleCallback.compareAndSet(false, true)) {
                onBackPressed()
                atomicHandleCallback.set(false)
            }
        }
    }

    /**
     * Stores the value before calling the hook, so getAccountInfo() inside onAccountInfoChanged
     * already returns the new value.
     */
    private val accountInfoObserver = Observer<AccountInfo?> { accountInfo ->
        this.accountInfo = accountInfo
        onAccountInfoChanged(accountInfo)
    }

    private val thirdPartyOperationObserver = Observer<Boolean> { bindSuccess ->
        onThirdPartyOperationResult(bindSuccess)
    }

    private val securityPwdVerifyObserver = Observer<SecurityVerifyPasswordResult> { result ->
        onVerifySecurityPwdSuccess(result)
    }

    val runnableTaskHelper = RunnableTaskHelper()
    private var backViewMarginRunnable: Runnable? = null
    /**
     * Subclasses attach this to their inputs. The scroll helper moves the focused field into view,
     * and its callback re-evaluates whether the header title should show.
     */
    internal val commonEditTextFocusChangeListener =
        object : BaseInputView.EditTextFocusChangeListener {
            override fun onFocusChange(view: View, hasFocus: Boolean) {
                if (!finished) {
                    scrollerViewHelper.focusChanged(view, hasFocus) {
                        updateTvContentTitle()
                    }
                }
            }
        }

    /**
     * Looked up by a StringFog service name. The safe cast yields null if the service is not a
     * DisplayManager, and then the ?. register and unregister calls do nothing.
     */
    private val displayManager: DisplayManager? by lazy {
        requireActivity().getSystemService(StringFog.decrypt("")) as? DisplayManager
    }

    private val displayListener by lazy {
        object : DisplayManager.DisplayListener {
            override fun onDisplayAdded(displayId: Int) {

            }

            /**
             * Fires for any display change, not only rotation. For example, moving from rotation 0
             * to 1 calls onDisplayOrientationChanged once, and later changes that keep rotation 1
             * are ignored.
             */
            override fun onDisplayChanged(displayId: Int) {
                DeviceUtil.getScreenRotation(requireActivity()).apply {
                    if (this != displayOrientation) {
                        displayOrientation = this
                        onDisplayOrientationChanged()
                    }
                }
            }

            override fun onDisplayRemoved(displayId: Int) {

            }

        }
    }

    /**
     * Cached on first access. If no activity is attached at that moment, the cached value is 0 for
     * the rest of the fragment's life and the delayed back-margin shift never applies.
     */
    private val virtualNavigationBarHeight: Int by lazy {
        if (activity == null) 0 else ScreenUtil.getCurrentNavigationBarHeight(requireActivity())
    }

    /**
     * Base start margin of the back button. It is restored when the keyboard closes and serves as
     * the base the navigation-bar height is added to.
     */
    private val ivBackViewStartMargin: Int by lazy {
        if (activity == null) 0 else requireActivity().resources.getDimension(R.dimen.uc_header_back_left_margin)
            .toInt()
    }

    /**
     * Delay before the back-margin shift runs, taken from the same integer resource used for
     * transition timing.
     */
    private val transitAnimTime: Long by lazy {
        if (activity == null) 0L else requireActivity().resources.getInteger(R.integer.uc_transitAnimTime)
            .toLong()
    }

    /**
     * Returning true stops handleNotchScreen from padding the root in landscape.
     */
    open fun isDialogStyle(): Boolean {
        return false
    }

    open fun hideHeader() {
        llHeader?.visibility = View.GONE
    }

    /**
     * Also returns false when the header view cannot be found, since null is not VISIBLE.
     */
    open fun isShowHeader(): Boolean {
        return llHeader?.visibility == View.VISIBLE
    }

    fun observeInputBoxViewSatus() {
        inputBoxViewStatusHelper.registerGlobalFocusChange(view)
    }

    fun setTitle(str: String) {
        tvTitle?.text = str
    }

    /**
     * The title, back and right-button hide methods use INVISIBLE, so the header keeps its layout
     * space. hideHeader uses GONE and collapses it.
     */
    fun hideTitle() {
        tvTitle?.visibility = View.INVISIBLE
    }

    fun showTitle() {
        tvTitle?.visibility = View.VISIBLE
    }

    internal fun isShowBack(): Boolean {
        return ivBack?.visibility == View.VISIBLE
    }

    fun showBack() {
        ivBack?.visibility = View.VISIBLE
    }

    fun hideBack() {
        ivBack?.visibility = View.INVISIBLE
    }


    fun showRightButton() {
        rlRight?.visibility = View.VISIBLE
    }

    fun hideRightButton() {
        rlRight?.visibility = View.INVISIBLE
    }

    /**
     * Re-sets the current game language to its own value, then reapplies notch padding and the
     * back-button margin. Overrides should call super to keep these steps.
     */
    open fun onDisplayOrientationChanged() {
        IxriZaCore.setGameLanguage(IxriZaCore.getGameLanguage())
        handleNotchScreen()
        handleBackView()
    }

    override fun inflateRootView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.uc_common_base, container, false)
    }

    open fun resetDimension() {

    }

    open fun disableActivityImportantForAutofill() {

    }

    open fun resetActivityImportantForAutofill() {

    }

    open fun onThirdPartyOperationResult(bindSuccess: Boolean) {

    }

    open fun onVerifySecurityPwdSuccess(verifyResult: SecurityVerifyPasswordResult) {

    }

    open fun onAccountInfoChanged(accountInfo: AccountInfo?) {

    }

    /**
     * Child fragments return at once, so only a fragment whose parent is the activity pads its
     * root. Nothing changes when the notch property is null, the screen has no notch, or the
     * content does not extend into the notch area. Landscape dialog-style screens are also
     * skipped. Otherwise the root is padded by the full safe inset in either orientation, and any
     * existing padding is otherwise left as is. Errors are printed and swallowed.
     */
    private fun handleNotchScreen() {
        if (parentFragment != null)
            return
        try {
            val notchProperty = InnerNotchScreenUtil.getNotchProperty(requireActivity())
            notchProperty?.let {
                if (!it.isNotchScreen) {
                    return@let
                }
                if (!InnerNotchScreenUtil.isExtendNotchArea(requireActivity())) {
                    return@let
                }
                val safeInsetRect = it.safeInsetRect
                if (isLandscape()) {
                    if (isDialogStyle())
                        return@let
                    mRootView?.setPadding(
                        safeInsetRect.left,
                        safeInsetRect.top,
                        safeInsetRect.right,
                        safeInsetRect.bottom
                    )
                } else {
                    mRootView?.setPadding(
                        safeInsetRect.left,
                        safeInsetRect.top,
                        safeInsetRect.right,
                        safeInsetRect.bottom
                    )
                }
                LogUtil.e(StringFog.decrypt("") + it.safeInsetRect)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * The back arrow closes the screen through finish(). In landscape the header title starts
     * hidden, and updateTvContentTitle may show it later.
     */
    private fun initCommonViews() {
        ivBack?.setOnClickListener {
            finish()
        }
        if (isLandscape()) {
            hideTitle()
        }
    }

    /**
     * The first back press only closes an open keyboard. A press with no keyboard clicks the back
     * arrow, which calls finish(). Subclasses override this to change back behaviour.
     */
    open fun handleBackPressed() {
        if (keyboardVisible) {
            closeInput()
            keyboardVisible = false
        } else {
            ivBack?.performClick()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Runs once per instance. When the view is recreated, for example on return from the back
        // stack, only the part after this block repeats. Observers use the fragment's own
        // lifecycle rather than the view's, which matches registering them only once.
        if (!isInitialized()) {
            displayOrientation = DeviceUtil.getScreenRotation(requireContext())
            requireActivity().window.apply {
                addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            }
            displayManager?.registerDisplayListener(displayListener, handler)
            accountInfo = accountViewModel.getAccountInfo()
            // Must be set before inflate(), or the stub inflates whatever layout it declared.
            stub?.layoutResource = layoutId()
            stubView = stub?.inflate()
            // Consumes every touch on the content area. A finger down outside an EditText hides
            // the keyboard, and performClick keeps click semantics for accessibility.
            stubView?.setOnTouchListener { v, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    tapOutsideEditTextHideKeyBoard(v)
                }
                v.performClick()
                return@setOnTouchListener true
            }

            accountViewModel.accountInfoLiveData.observe(this, accountInfoObserver)
            thirdPartyViewModel.thirdPartyOperationResultLiveDataValue.observe(
                this,
                thirdPartyOperationObserver
            )
            securityViewModel.verifyPwdLiveData.observe(
                this,
                securityPwdVerifyObserver
            )
            // Fully qualified to pick the base util ScreenUtil rather than the imported component
            // ScreenUtil.
            navigationBarHeight =
                com.ixriza.sdk.user.base.util.ScreenUtil.getVirtualNavigationBarHeight(requireActivity())
            buttonKeyboardTopMargin = resources.getDimension(R.dimen.uc_common_button_keyboard_top_margin).toInt()
            initCommonViews()
            // setup() runs after the common views and observers are ready. resetDimension and
            // notch padding follow, so they can adjust what setup built.
            setup()
            resetDimension()
            handleNotchScreen()
            // Landscape watches the keyboard through KeyboardMonitor. Portrait uses the base
            // input-method observer together with the global focus listener.
            if (isLandscape()) {
                KeyboardMonitor.registerWatching(getIInputMonitor())
            } else {
                observeInputMethodStatus()
                observeInputBoxViewSatus()
            }
            // Reports the page view once per instance, not on each view recreation.
            reportPagePV(true)
            setInitialized(true)
        }

        disableActivityImportantForAutofill()
        // Landscape scrolls the whole root, while portrait scrolls only the stub content under a
        // fixed header.
        scrollerViewHelper.scrollView =
            if (isLandscape()) mRootView else stubView
        scrollerViewHelper.activity = requireActivity()
        // This static value is shared by every ScrollerViewHelper. In landscape it is half the
        // input height after truncation, so an input height of 49px gives 24. Portrait uses the
        // button-keyboard dimension.
        ScrollerViewHelper.buttonKeyboardTopMargin = (
            if (isLandscape()) resources.getDimension(
                R.dimen.uc_common_input_height
            ).toInt() / 2 else resources.getDimension(R.dimen.uc_common_button_keyboard_top_margin)
                .toInt()
        )
    }

    fun setStubView(stubView: View?) {
        this.stubView = stubView
    }

    /**
     * Only an EditText loses focus. By default focus then moves to the root view, which is where
     * the back-key listener from requestRootViewFocus is installed.
     */
    fun clearEditTextFocus(requestRootFocus: Boolean = true) {
        val currentFocus = activity?.currentFocus
        if (currentFocus is EditText) {
            currentFocus.clearFocus()
        }
        if (requestRootFocus) {
            requestRootViewFocus()
        }
    }

    /**
     * Depth-first search for the first enabled, visible EditText that has no text. Fields that
     * already hold text are skipped. For a filled email field followed by an empty password field,
     * the password field is returned, and null is returned when none qualifies. Only the
     * EditText's own visibility is checked, not its ancestors'.
     */
    private fun findFirstFocusableEditText(viewGroup: ViewGroup?): EditText? {
        viewGroup?.let {
            for (i in 0..it.childCount) {
                val childView = try {
                    viewGroup.getChildAt(i)
                } catch (e: Exception) {
                    null
                }
                val focusableView = if (childView is ViewGroup) {
                    findFirstFocusableEditText(childView)
                } else {
                    childView
                }
                if (focusableView is EditText && focusableView.isEnabled && focusableView.visibility == View.VISIBLE) {
                    val textLength = focusableView.text?.length ?: 0
                    if (textLength == 0) {
                        return focusableView
                    }
                }
            }
        }
        return null
    }

    /**
     * On later resumes the language is re-set before super.onResume. The back callback and root
     * focus are re-established on every resume.
     */
    override fun onResume() {
        if (!isFirstResume) {
            IxriZaCore.setGameLanguage(IxriZaCore.getGameLanguage())
        }
        super.onResume()
        hideNavigation()
        interceptBackEvent()
        isFirstResume = false
    }

    /**
     * Hides the soft keyboard whenever the fragment is no longer visible.
     */
    override fun onStop() {
        super.onStop()
        closeInput()
    }

    /**
     * Requires a created view, because viewLifecycleOwner throws otherwise. The guard is reset
     * first so a flag left set cannot block back presses.
     */
    fun interceptBackEvent() {
        atomicHandleCallback.set(false)
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            onBackPressedCallback
        )
        requestRootViewFocus()
    }

    /**
     * Does nothing when finished or hidden. The root is made focusable in touch mode so it can
     * hold focus and receive key events. The custom layout gets its own back listener, and any
     * other root consumes only BACK key-up events. Both paths share the same guard.
     */
    fun requestRootViewFocus() {
        mRootView?.apply {
            if (finished || isHidden) {
                return
            }
            isClickable = true
            isFocusable = true
            isFocusableInTouchMode = true
            requestFocus()

            if (this is InterceptKeyEventLinearLayout) {
                OnKeyBackListener {
                    if (atomicHandleCallback.compareAndSet(false, true)) {
                        onBackPressed()
                        atomicHandleCallback.set(false)
                    }
                }
            } else {
                setOnKeyListener { _, keyCode, event ->
                    if (event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        if (atomicHandleCallback.compareAndSet(false, true)) {
                            onBackPressed()
                            atomicHandleCallback.set(false)
                        }
                        return@setOnKeyListener true
                    }
                    return@setOnKeyListener false
                }
            }
        }
    }

    /**
     * In landscape, a parent BaseUCFragment handles the press when one exists, otherwise this
     * fragment does. In portrait this fragment always handles it.
     */
    private fun onBackPressed() {
        if (isLandscape()) {
            parentFragment.apply {
                (this as? BaseUCFragment)?.also {
                    it.handleBackPressed()
                } ?: handleBackPressed()
            }
        } else {
            handleBackPressed()
        }
    }

    override fun onCreateAnimation(transit: Int, isEnter: Boolean, nextAnim: Int): Animation? {
        val transitAnimation = FragmentAnimationUtil.createHorizontalTransitAnimation(
            requireActivity(),
            tag,
            transit,
            isEnter,
            nextAnim
        )
        // The listener is attached only to non-null open transitions, so onAnimationEnd's
        // auto-focus runs after this screen enters and not on close.
        if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN && transitAnimation != null) {
            transitAnimation.setAnimationListener(this)
        }
        return transitAnimation
    }

    /**
     * Portrait only. Once the enter animation finishes, the first empty input gets focus and the
     * keyboard opens, so it does not appear mid-transition.
     */
    override fun onAnimationEnd(animation: Animation?) {
        if (isLandscape()) {
            return
        }
        stubView?.let {
            findFirstFocusableEditText(it as? ViewGroup)?.let { focusableEditText ->
                focusableEditText.requestFocus()
                openInput(focusableEditText)
            }
        }
    }

    fun setButtonKeyboardTopMargin(margin: Int) {
        this.buttonKeyboardTopMargin = margin
    }

    fun getButtonKeyboardTopMargin(): Int {
        return this.buttonKeyboardTopMargin
    }

    fun getAccountInfo(): AccountInfo? {
        return accountInfo
    }

    fun setAccountInfo(accountInfo: AccountInfo?) {
        this.accountInfo = accountInfo
    }

    fun getThirdPartyViewModel(): ThirdPartyViewModel {
        return this.thirdPartyViewModel
    }

    fun getAccountViewModel(): AccountViewModel {
        return this.accountViewModel
    }

    fun getEmailViewModel(): EmailViewModel {
        return this.emailViewModel
    }

    fun getMobileViewModel(): MobileViewModel {
        return this.mobileViewModel
    }

    fun getSecurityViewModel(): SecurityPasswordViewModel {
        return this.securityViewModel
    }

    fun getCountryViewModel(): CountryViewModel {
        return this.countryViewModel
    }

    fun getReportViewModel(): AnalyticsReportViewModel {
        return this.reportViewModel
    }

    fun getScrollerViewHelper(): ScrollerViewHelper {
        return scrollerViewHelper
    }

    /**
     * Pairs with the registration in onViewCreated. Failures while unregistering are logged, not
     * rethrown.
     */
    override fun onDestroy() {
        super.onDestroy()
        hideNavigation()
        try {
            displayManager?.unregisterDisplayListener(displayListener)
        } catch (e: Exception) {
            LogUtil.e(Log.getStackTraceString(e))
        }
    }

    /**
     * Runs before super so the view still exists for removing the focus listener. The keyboard
     * monitor is unregistered even in portrait, where it was never registered. Removing
     * runnableTaskHelper callbacks also cancels a pending back-margin shift.
     */
    override fun onDestroyView() {
        KeyboardMonitor.unRegisterWatching(getIInputMonitor())
        resetActivityImportantForAutofill()
        try {
            inputBoxViewStatusHelper.removeGlobalFocusChange(view)
            removeCallbacks(runnableTaskHelper)
        } catch (e: Exception) {
            LogUtil.e(Log.getStackTraceString(e))
        }
        super.onDestroyView()
    }

    override fun reportPagePV(isEnter: Boolean) {
        reportViewModel.trackPagePv(isEnter, getPageNameForPV())
    }

    /**
     * True when email is bound or mobile is verified.
     */
    fun hasPassportAndBind(): Boolean {
        return AccountManager.getInstance()
            .supportEmailAndBind() || AccountManager.getInstance().supportMobileAndVerified()
    }

    /**
     * True when email is verified or mobile is verified.
     */
    fun hasPassportAndVerified(): Boolean {
        return AccountManager.getInstance()
            .supportEmailAndVerified() || AccountManager.getInstance().supportMobileAndVerified()
    }

    fun getStubView(): View? {
        return this.stubView
    }

    fun setContentBackground(resId: Int) {
        llContent?.background = resources.getDrawable(resId)
    }

    fun setContentBackgroundColor(colorResId: Int?) {
        // A null resource id clears the background instead of setting a colour. The
        // root-background setters below follow the same rule.
        if (colorResId == null) {
            llContent?.background = null
        } else {
            llContent?.setBackgroundColor(resources.getColor(colorResId))
        }
    }

    /**
     * The red-dot icon shows only when info is non-null and isShowRedHot is true. Every other
     * case, including null, shows the plain settings icon.
     */
    fun setRedHodStatus(info: AccountInfo?) {
        if (info != null && info.isShowRedHot) {
            ivRight?.setImageResource(R.drawable.uc_header_setting_redot)
        } else {
            ivRight?.setImageResource(R.drawable.uc_header_setting)
        }
    }

    fun setRightButtonBackground(drawableResId: Int?) {
        if (drawableResId == null) {
            ivRight?.setImageDrawable(null)
        } else {
            ivRight?.setImageDrawable(resources.getDrawable(drawableResId))
        }
    }

    fun setRootBackground(drawableResId: Int?) {
        if (drawableResId == null) {
            mRootView?.background = null
        } else {
            mRootView?.background = resources.getDrawable(drawableResId)
        }
    }

    fun setRootBackgroundColor(colorResId: Int?) {
        if (colorResId == null) {
            mRootView?.background = null
        } else {
            mRootView?.setBackgroundColor(resources.getColor(colorResId))
        }
    }

    /**
     * In landscape the toast is attached to the root view's parent. Any exception, such as a
     * detached fragment in requireContext, is swallowed by tryCatch.
     */
    fun showToast(msg: Int) {
        tryCatch({
            if (isLandscape()) {
                ToastUtil.showToastShort(
                    requireContext(),
                    getStringById(msg),
                    mRootView?.parent as? ViewGroup
                )
            } else {
                ToastUtil.showToastShort(requireContext(), getStringById(msg))
            }
        })
    }

    /**
     * Refreshes the title and back margin. When the keyboard closes, it clears the EditText focus
     * without moving focus to the root. Unlike keyboardVisibleChanged, it does not use the scroll
     * helper.
     */
    override fun keyboardChanged(isOpenKeyboard: Boolean) {
        updateTvContentTitle()
        if (!isOpenKeyboard) {
            hideNavigation()
            clearEditTextFocus(false)
        }
        handleBackView()
    }

    /**
     * Runs only while the root view exists. Unless finished, the scroll helper repositions content
     * and then refreshes the title. On close, focus goes back to the root so back presses keep
     * reaching its key listener.
     */
    override fun keyboardVisibleChanged(isOpenKeyboard: Boolean) {
        mRootView?.apply {
            if (!finished) {
                scrollerViewHelper.keyboardVisibleChanged(isOpenKeyboard) {
                    updateTvContentTitle()
                }
            }
            if (!isOpenKeyboard) {
                hideNavigation()
                clearEditTextFocus()
            }
            handleBackView()
        }
    }

    /**
     * A pending delayed shift is cancelled first, so only the latest keyboard state applies. If
     * the keyboard opens and closes within transitAnimTime, the open-margin runnable is dropped
     * and the start margin is restored at once.
     */
    fun handleBackView() {
        backViewMarginRunnable?.let {
            removeCallback(runnableTaskHelper, it)
        }
        if (keyboardVisible) {
            backViewMarginWhenNavBarOpen()
        } else {
            backViewMarginWhenNavBarClose()
        }
    }

    /**
     * Applies only to a top-level landscape screen with a visible header and back arrow. After
     * transitAnimTime, the keyboard and a positive bar height are checked again. In left-to-right
     * layouts the bar height is added except at ROTATION_90, while right-to-left adds it only at
     * ROTATION_90. For example, a 16px start margin and a 48px bar at ROTATION_270 in
     * left-to-right give a left margin of 64. In right-to-left the value goes to rightMargin.
     */
    private fun backViewMarginWhenNavBarOpen() {
        if (isLandscape() && isShowHeader() && isShowBack() && parentFragment == null) {
            backViewMarginRunnable = postDelayed(
                transitAnimTime,
                {
                    if ((virtualNavigationBarHeight > 0) && keyboardVisible) {
                        val rotation = DeviceUtil.getScreenRotation(activity)
                        val marginLeft =
                            ivBackViewStartMargin + if (isRtl) {
                                if (rotation == Surface.ROTATION_90) {
                                    virtualNavigationBarHeight
                                } else 0
                            } else {
                                if (rotation == Surface.ROTATION_90) {
                                    0
                                } else virtualNavigationBarHeight
                            }
                        val ivBackLayoutParams = ivBack?.layoutParams
                        val layoutParams = ivBackLayoutParams as? ViewGroup.MarginLayoutParams
                        layoutParams?.also {
                            if (isRtl) {
                                it.rightMargin = marginLeft
                            } else {
                                it.leftMargin = marginLeft
                            }
                            ivBack?.layoutParams = it
                        }
                    }
                },
                runnableTaskHelper
            )

        }
    }

    /**
     * Uses the same conditions as the open case and immediately restores the start margin on the
     * layout-direction side.
     */
    private fun backViewMarginWhenNavBarClose() {
        if (isLandscape() && isShowHeader() && isShowBack() && parentFragment == null) {
            val ivBackLayoutParams = ivBack?.layoutParams
            val layoutParams = ivBackLayoutParams as? ViewGroup.MarginLayoutParams
            layoutParams?.also {
                if (isRtl) {
                    it.rightMargin = ivBackViewStartMargin
                } else {
                    it.leftMargin = ivBackViewStartMargin
                }
                ivBack?.layoutParams = it
            }

        }
    }


    /**
     * Shows the header title once the content title's text has scrolled up under the header. The
     * bottom of the text excludes extra line spacing below the descent. For example, a top of 100,
     * height 60, baseline 45 and descent 10 give an extra of 5 and a bottom of 155. With a header
     * at 0 of height 160, 155 ≤ 160, so the title shows. The header must exist whenever
     * tvContentTitle does, since !! throws otherwise.
     */
    fun updateTvContentTitle() {
        if (isHidden || !isResumed) {
            return
        }
        tvContentTitle?.apply {
            val contentTitleLocation = IntArray(2)
            getLocationOnScreen(contentTitleLocation)
            val navigationBarLocation = IntArray(2)
            llHeader!!.getLocationOnScreen(navigationBarLocation)
            val lineSpaceExtra = measuredHeight - baseline - paint.fontMetricsInt.descent
            if (contentTitleLocation[1] + measuredHeight - lineSpaceExtra <= navigationBarLocation[1] + llHeader!!.measuredHeight) {
                setTitle(text.toString())
                showTitle()
            } else {
                hideTitle()
            }
        }
    }

    fun openAccountDelete() {
        // Repeated taps within ThrottlerFastClicksHelper's window are ignored. If no
        // SocialActionProviderService is registered, nothing opens.
        if (ThrottlerFastClicksHelper.isEffectiveClick(StringFog.decrypt(""))) {
            val menuProvider =
                ServiceLocator.getService(SocialActionProviderService::class.java)
            menuProvider?.showAccountLogout(requireActivity(), StringFog.decrypt(""))
        }
    }

    /**
     * Builds a tip dialog with a title, a body and two buttons, and hands it to
     * UCCommonTipDialog.addDialog with the host activity.
     */
    fun openPersonalDelete() {

        with(requireActivity()) {
            UCCommonTipDialog().apply {
                setTitleResId(true, R.string.sdk_tips_title)
                setContentResId(R.string.sdk_uc_dialog_delete_info)
                setPositiveButtonResId(R.string.sdk_give_up_button) {

                }
                setNegativeButtonResId(R.string.sdk_uc_btn_contactFaq) {
                    setDismissOnClick(true)
                }
                UCCommonTipDialog.addDialog(this@with, this)
            }
        }

    }

    fun openAccountDeleteDialog() {
        // The login business-error flag is saved before the dialog is shown, so it is recorded
        // even if the dialog is never acted on.
        AccountManager.getInstance().saveV3LoginBusinessError(true)
        val title = R.string.sdk_uc_warmPrompt_title
        val message = R.string.sdk_uc_account_deleted_message
        LoginManager.getInstance().showDialog(
            requireActivity(),
            title,
            "",
            null,
            message,
            false,
            true
        )
    }

}
