/*
 * Adds a privacy-terms acceptance view and a horizontal third-party login list on top of the
 * switchable login screen of BaseLoginSwitchFragment. setup() runs the parent setup, asks the
 * subclass to inflate its passport stubs only when passport login is integrated, builds the
 * third-party list only when some third party is integrated, and then shows or hides the privacy
 * view from an activity-scoped view model. A tap on a third-party item must pass a network check,
 * is reported, and then needs accepted terms and a fast-click check before thirdPartyViewModel
 * starts the login.
 */
package com.ixriza.sdk.user.ui

import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.LinearLayout
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.ixriza.sdk.component.util.FindViewLazy
import com.ixriza.sdk.user.base.LoginTypeMananger
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.model.LoginTypeInfo
import com.ixriza.sdk.user.base.util.ThrottlerFastClicksHelper
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.base.util.isNetworkConnected
import com.ixriza.sdk.user.base.widget.CommonHorizontalDriverView
import com.ixriza.sdk.user.base.widget.PrivacyAgreementAcceptView
import com.ixriza.sdk.user.base.widget.ThirdPartyRecyclerView
import com.ixriza.sdk.user.facebook.ThirdPartyAdapter
import com.ixriza.sdk.user.viewmodels.PrivacyAgreementViewModel

/**
 * Subclasses supply inflateStub(), usually inflating vsEmail or vsPhone; setup() itself cannot be
 * overridden.
 */
abstract class BaseLoginSwitchCheckFragment: BaseLoginSwitchFragment() {
    private val loginPrivacyTerms: PrivacyAgreementAcceptView? by if (view == null) FindViewLazy<PrivacyAgreementAcceptView>(this, R.id.loginPrivacyTerms) else FindViewLazy<PrivacyAgreementAcceptView>(view!!, R.id.loginPrivacyTerms)
    private val llThirdLabel: CommonHorizontalDriverView? by if (view == null) FindViewLazy<CommonHorizontalDriverView>(this, R.id.llThirdLabel) else FindViewLazy<CommonHorizontalDriverView>(view!!, R.id.llThirdLabel)
    private val rvThirdRecycler: ThirdPartyRecyclerView? by if (view == null) FindViewLazy<ThirdPartyRecyclerView>(this, R.id.rvThirdRecycler) else FindViewLazy<ThirdPartyRecyclerView>(view!!, R.id.rvThirdRecycler)

    /**
     * This companion field is shared by every instance; while it stays null, initThirdParties
     * keeps the list's layout width.
     */
    companion object {
        // 缓存第三方登录列表的最大宽度值
        var recyclerViewMaxWidth: Int? = null
    }

    // 由外部赋值, 使用此值决策展示哪种第三方类型
    var integratedLoginTypes = LoginTypeMananger.getIntegratedThirdParties()

    /**
     * 判断通行证登录是否集成
     */
    val hasPassportIntegrated = LoginTypeMananger.hasPassportIntegrated()

    /**
     * The lookup runs on first access, and lazy keeps its result, so a null mRootView at that
     * moment leaves this null for good.
     */
    val vsEmail: ViewStub? by lazy {
        mRootView?.findViewById<ViewStub>(R.id.vsEmail)
    }

    val vsPhone: ViewStub? by lazy {
        mRootView?.findViewById<ViewStub>(R.id.vsPhone)
    }

    /**
     * This is false when the fragment has no arguments or the flag is unset.
     */
    val canChange by lazy {
        arguments?.getBoolean(StringFog.decrypt(""), false) == true
    }

    val isLaunchLogin by lazy {
        arguments?.getBoolean(StringFog.decrypt(""), false) == true
    }

    /**
     * The network check runs first, so offline taps are not reported. The report comes before the
     * terms check, so taps with unaccepted terms still count. Because the check is `== false`, a
     * missing privacy view does not block login.
     */
    val itemClickListener = object :ItemClickListener<LoginTypeInfo>{
        override fun onItemClicked(position: Int, info: LoginTypeInfo) {
            if (!isNetworkConnected()) {
                return
            }
            thirdPartyViewModel.reportThirdPartyBtnClick(info.platform,pageNameForPV)
            if (loginPrivacyTerms?.isAcceptPrivacyTerms == false){
                return
            }
            loginWithThird(info.platform)
        }

    }

    private val recyclerViewMaxWidthListener = RecyclerViewMaxWidthListener()

    /**
     * The view model is scoped to the activity, so other fragments of the same activity see the
     * same privacy state.
     */
    val privacyAgreementViewModel by viewModels<PrivacyAgreementViewModel>(ownerProducer = { requireActivity() })

    override fun layoutId(): Int {
        return R.layout.uc_login_switch_base
    }

    abstract fun inflateStub()

    final override fun setup() {
        super.setup()
        if (hasPassportIntegrated) {
            inflateStub()
        }
        if (integratedLoginTypes.isNotEmpty()){
            // 第三方登陆控件初始化
            initThirdParties()
        }
        // 隐私协议, 内容赋值
        loginPrivacyTerms?.visibility = if (privacyAgreementViewModel.isPrivacyLayoutVisible()) View.VISIBLE else View.GONE
        loginPrivacyTerms?.setViewModel(privacyAgreementViewModel)
        // The extra bottom margin applies only without a passport section and only when the
        // privacy view is visible and laid out in a LinearLayout.
        if (!hasPassportIntegrated){
            loginPrivacyTerms?.let {
                if (it.visibility == View.VISIBLE) {
                    (it.layoutParams as? LinearLayout.LayoutParams)?.bottomMargin = resources.getDimension(R.dimen.ucprivacy_terms_entry_bottom_margin).toInt()
                }
            }
        }
    }

    open fun initThirdParties() {
        llThirdLabel?.visibility = View.VISIBLE
        llThirdLabel?.setText(getString(R.string.sdk_uc_other_login_info))
        rvThirdRecycler?.visibility = View.VISIBLE
        rvThirdRecycler?.isNestedScrollingEnabled = false
        if (isLandscape) {
            // 横版环境, lable 不必画出指示线
            llThirdLabel?.setShowDiverLine(false)
        }
        rvThirdRecycler?.apply {
            // A cached width is written before the adapter is set, so the first layout already
            // uses it.
            recyclerViewMaxWidth?.let { (layoutParams as? ViewGroup.MarginLayoutParams)?.width = it }
            // Passing isRtl as reverseLayout places the items from the right in right-to-left
            // layouts.
            layoutManager = LinearLayoutManager(this@BaseLoginSwitchCheckFragment.context, LinearLayoutManager.HORIZONTAL, isRtl)
            setMaxShowCount(5)
            setAdjustMaxOrientationSizeListener(recyclerViewMaxWidthListener)
            // The adapter gets the account info as it is at this moment, which may be null if the
            // LiveData has no value yet.
            adapter =ThirdPartyAdapter(requireContext(),accountViewModel.accountInfoLiveData.value,integratedLoginTypes,hasPassportIntegrated,1,false,itemClickListener)
        }

    }

    /**
     * The view argument is ignored, and the keyboard is closed only when it is showing and the
     * root view exists.
     */
    override fun tapOutsideEditTextHideKeyBoard(view: View) {
        if (mRootView != null && keyboardVisible){
            closeInput()
        }
    }

    fun loginWithThird(platform: String) {
        // Repeated taps that arrive too quickly under this throttle key are dropped before any
        // login call.
        if (!ThrottlerFastClicksHelper.isEffectiveClick(StringFog.decrypt(""))) {
            return
        }
        thirdPartyViewModel.loginThirdParty(requireActivity(), platform, pageNameForPV)
    }

}
