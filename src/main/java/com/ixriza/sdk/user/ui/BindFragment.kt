/*
 * Shows the account-binding screen: a passport bind button or an account status card, a hint for
 * guests, and a list of third-party platforms to bind. Both setup and onAccountInfoChanged run
 * refreshBindState and then updateOtherLabelVisibility. These read the current accountInfo and the
 * integrated login types to decide what is visible and how the third-party list is laid out. A
 * click on the passport area or on a platform item stores the choice in selectedPlatform. When the
 * security password switch is on, openBindRoute opens verification first and
 * onVerifySecurityPwdSuccess resumes the stored action; otherwise the bind starts or the target
 * fragment opens at once.
 */
package com.ixriza.sdk.user.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.ixriza.sdk.component.util.FindViewLazy
import com.ixriza.sdk.user.base.LoginTypeMananger
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.model.AccountInfo
import com.ixriza.sdk.user.base.model.LoginTypeInfo
import com.ixriza.sdk.user.base.model.SecurityVerifyPasswordResult
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.base.util.isNetworkConnected
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.base.util.ThrottlerFastClicksHelper
import com.ixriza.sdk.user.base.widget.CommonHorizontalDriverView
import com.ixriza.sdk.user.base.widget.EmailAccountStatusView
import com.ixriza.sdk.user.base.widget.ShadowDrawable
import com.ixriza.sdk.user.base.widget.ThirdPartyRecyclerView
import com.ixriza.sdk.user.base.widget.UCGridItemDecoration
import com.ixriza.sdk.user.facebook.ThirdPartyAdapter
import com.ixriza.sdk.user.viewmodels.ThirdPartyViewModel

class BindFragment : BaseUCFragment() {
    /**
     * Both values are read once, when the fragment is constructed, and every later refresh reuses
     * them.
     */
    private val integratedThirdParties = LoginTypeMananger.getIntegratedThirdParties()
    private val passportIntegrated = LoginTypeMananger.hasPassportIntegrated()
    /**
     * Each view below is resolved through FindViewLazy and may be null, so every use goes through
     * safe calls.
     */
    private val passportBindView: View? by if (view == null) {
        FindViewLazy<View>(this, R.id.llPassportBind)
    } else {
        FindViewLazy<View>(view!!, R.id.llPassportBind)
    }
    private val accountStatusView: EmailAccountStatusView? by if (view == null) {
        FindViewLazy<EmailAccountStatusView>(this, R.id.llAccountStatus)
    } else {
        FindViewLazy<EmailAccountStatusView>(view!!, R.id.llAccountStatus)
    }
    private val bindHintView: TextView? by if (view == null) {
        FindViewLazy<TextView>(this, R.id.tvBindHint)
    } else {
        FindViewLazy<TextView>(view!!, R.id.tvBindHint)
    }
    private val gapView: View? by if (view == null) {
        FindViewLazy<View>(this, R.id.gap)
    } else {
        FindViewLazy<View>(view!!, R.id.gap)
    }

    private val btnEmailView: TextView? by if (view == null) {
        FindViewLazy<TextView>(this, R.id.btnEmail)
    } else {
        FindViewLazy<TextView>(view!!, R.id.btnEmail)
    }

    val llThirdLabel: CommonHorizontalDriverView? by if (view == null) {
        FindViewLazy<CommonHorizontalDriverView>(this, R.id.llThirdLabel)
    } else {
        FindViewLazy<CommonHorizontalDriverView>(view!!, R.id.llThirdLabel)
    }
    private val thirdPartyRecycler: ThirdPartyRecyclerView? by if (view == null) {
        FindViewLazy<ThirdPartyRecyclerView>(this, R.id.rvThird)
    } else {
        FindViewLazy<ThirdPartyRecyclerView>(view!!, R.id.rvThird)
    }
    private val llThirdView: View? by if (view == null) {
        FindViewLazy<View>(this, R.id.llThird)
    } else {
        FindViewLazy<View>(view!!, R.id.llThird)
    }
    /**
     * Source tag from the fragment arguments, or an empty string when there are no arguments or no
     * such entry; refreshBindState compares it with a constant to open the target fragment
     * directly.
     */
    private val sourceTag by lazy {
        arguments?.getString(StringFog.decrypt("")) ?: ""
    }
    private val twoSpanDecoration by lazy {
        UCGridItemDecoration(
            resources.getDimension(R.dimen.uc_bind_third_party_item_horizontal_space)
                .toInt(),
            resources.getDimension(R.dimen.uc_bind_third_party_item_vertical_space).toInt(),
            SPAN_COUNT,
            integratedThirdParties.size
        )
    }
    private val oneSpanDecoration by lazy {
        UCGridItemDecoration(
            0,
            resources.getDimension(R.dimen.uc_bind_third_party_item_vertical_space)
                .toInt(),
            SINGLE_SPAN_COUNT,
            integratedThirdParties.size
        )
    }
    override fun layoutId(): Int {
        return R.layout.uc_bind_fragment
    }

    override fun isDialogStyle(): Boolean {
        return false
    }


    /**
     * A missing accountInfo counts as a guest, so with no account and passport integrated this
     * returns true.
     */
    private fun isGuestAndPassportIntegrated(): Boolean {
        val isGuest = (accountInfo?.isGuest() ?: true)
        return isGuest && passportIntegrated
    }

    /**
     * Uses the same rule: a null accountInfo is treated as a guest.
     */
    private fun isGuestOrNoAccount(): Boolean {
        return accountInfo?.isGuest() ?: true
    }

    private fun updateAccountStatusView() {
        // Without passport neither the bind button nor the status card is touched, so both keep
        // the visibility set in the layout.
        if (!passportIntegrated) {
            //passport not integrated
            return
        }
        // The bind button is shown when there is no account or the account has neither email nor
        // mobile bound. For example, an account with only a mobile bound goes to the else branch
        // and shows the status card.
        if (accountInfo == null || (
                    !(accountInfo?.hasBoundEmail() ?: false)
                            && !(accountInfo?.hasBoundMobile() ?: false)
                            )
        ) {
            accountStatusView?.visibility = View.GONE
            passportBindView?.visibility = View.VISIBLE
            //unbound menu
            val hasEmail = LoginTypeMananger.hasEmailIntegrated()
            val hasMobile = LoginTypeMananger.hasMobileIntegrated()
            // The button text follows which passport types are integrated: both gives the
            // placeholder title, email only gives the email text, and mobile only or neither gives
            // the unbound info text.
            if (hasEmail && hasMobile) {
                btnEmailView?.text = getStringById(
                    R.string.sdk_uc_bind_placeholder_title
                )
            } else {
                if (hasEmail) {
                    btnEmailView?.text = getStringById(
                        R.string.sdk_uc_bind_btn_email
                    )
                } else {
                    btnEmailView?.text = getStringById(
                        R.string.sdk_status_unbound_info
                    )
                }
            }
        } else {
            accountStatusView?.visibility = View.VISIBLE
            passportBindView?.visibility = View.GONE
            accountStatusView?.setAccountInfo(accountInfo)
            // The status card's icon is hidden in landscape.
            accountStatusView?.setIconVisible(!isLandscape())
        }
        // The shadow background is applied only while the bind button is visible. The !! below is
        // reached only with a non-null view, because a null view falls back to GONE here.
        if ((passportBindView?.visibility ?: View.GONE) == View.VISIBLE) {
            val bgColor = resources.getColor(
                R.color.uc_account_unbind_btn_color
            )
            ShadowDrawable.setShadowDrawable(
                passportBindView!!,
                bgColor,
                resources.getDimension(R.dimen.uc_account_unbind_btn_radius).toInt(),
                resources.getColor(
                    R.color.uc_account_unbind_btn_shadow_color
                ),
                resources.getDimension(R.dimen.uc_account_unbind_btn_radius).toInt(),
                0,
                resources.getDimension(R.dimen.uc_account_unbind_btn_shadowy).toInt()
            )
        }
    }

    private fun refreshBindState() {
        // The status views are updated first so their visibility is final before the caller's
        // updateOtherLabelVisibility reads it.
        updateAccountStatusView()
        bindHintView?.visibility =
            if (isGuestOrNoAccount()) View.VISIBLE else View.GONE
        // When no third party is integrated, the list keeps its layout state and is never filled.
        if (LoginTypeMananger.hasThirdPartyIntegrated()) {
            initThirdParties()
        }
        // This runs on every refresh, account changes included, so a matching source tag reopens
        // the target fragment each time.
        if (StringFog.decrypt("") == sourceTag) {
            openTargetFragment()
        }
    }


    private fun updateOtherLabelVisibility() {
        val bindHintIsVisible = bindHintView?.visibility == View.VISIBLE
        val accountStatusIsVisible = accountStatusView?.visibility == View.VISIBLE
        val passportBindIsVisible =
            passportBindView?.visibility == View.VISIBLE
        // The gap appears only between the hint and a visible passport area. A guest shown the
        // bind button gets the gap; a bound non-guest hides the hint, so the gap goes.
        if (bindHintIsVisible && (accountStatusIsVisible || passportBindIsVisible)) {
            gapView?.visibility = View.VISIBLE
        } else {
            gapView?.visibility = View.GONE
        }
    }

    override fun onVerifySecurityPwdSuccess(result: SecurityVerifyPasswordResult) {
        // Results from other fragment sources are ignored. A failed verification leaves
        // selectedPlatform unchanged.
        if (!TextUtils.equals(result.fragmentSource, StringFog.decrypt(""))) {
            return
        }
        if (result.verifySuccess) {
            // A selection equal to the constant set by bindClickListener means the passport path;
            // any other value is treated as a third-party platform.
            if (selectedPlatform == StringFog.decrypt("")) {
                openTargetFragment()
            } else {
                bindSelectedThirdParty()
            }
        }
    }

    /**
     * The last chosen platform, or the constant that marks the passport bind path. It is set to
     * null after each completed action.
     */
    private var selectedPlatform: String? = null
    private fun openTargetFragment() {
        // The current arguments are forwarded unchanged, and the selection is cleared afterwards.
        openFragment(StringFog.decrypt(""), arguments)
        selectedPlatform = null
    }

    /**
     * Bind a third party account again according to the last clicked account
     */
    private fun bindSelectedThirdParty() {
        // A click rejected by the throttle returns before selectedPlatform is cleared, so the
        // choice stays for the next call.
        if (!ThrottlerFastClicksHelper.isEffectiveClick(StringFog.decrypt(""))) {
            return
        }
        // A null or empty platform reports and binds nothing, but the selection is still cleared
        // below.
        selectedPlatform?.let { platform ->
            if (platform.isNotEmpty()) {
                thirdPartyViewModel.reportThirdPartyBtnClick(
                    platform,
                    StringFog.decrypt("")
                )
                // The user id is null when there is no account.
                thirdPartyViewModel.bindThirdPartyAccount(
                    requireActivity(),
                    platform,
                    accountInfo?.userId,
                    StringFog.decrypt("")
                )
            }
        }
        selectedPlatform = null
    }

    private val itemClickListener: ItemClickListener<LoginTypeInfo> =
        object : ItemClickListener<LoginTypeInfo> {

            override fun onItemClicked(position: Int, info: LoginTypeInfo) {
                // Offline clicks are ignored and leave the previous selection in place.
                if (!isNetworkConnected()) {
                    return
                }
                // The platform is stored before branching so the verification path can resume it
                // in onVerifySecurityPwdSuccess.
                selectedPlatform = info.platform
                if (SecurityPwdManager.getInstance()
                        .isSecurityPwdSwitchChecked()
                ) {
                    openBindRoute()
                    return
                }
                //security pwd not open
                bindSelectedThirdParty()
            }
        }

    /**
     * Runs on every refresh. The label appears only with passport integrated; its divider line
     * always shows in landscape, and in portrait only for a non-guest account.
     */
    fun initThirdParties() {
        if (passportIntegrated) {
            llThirdLabel?.visibility = View.VISIBLE
            llThirdLabel?.setText(getStringById(R.string.sdk_uc_other_channel_info))
            llThirdLabel?.setShowDiverLine(
                if (isLandscape()) {
                    true
                } else {
                    !isGuestOrNoAccount()
                }
            )
        }

        thirdPartyRecycler?.visibility = View.VISIBLE
        thirdPartyRecycler?.run {
            // A guest with passport integrated gets a horizontal row capped at 5 items, laid out
            // in RTL order when isRtl is set. Everyone else gets a full-width vertical list with a
            // cap of 0.
            if (isGuestAndPassportIntegrated()) {
                if ((isGuestOrNoAccount() && this@BindFragment.isLandscape())) {
                    llThirdView?.layoutParams?.run {
                        // This cast requires the container's layout params to be
                        // MarginLayoutParams; otherwise it throws.
                        val params = (this as ViewGroup.MarginLayoutParams)
                        params.topMargin = this@BindFragment.resources.getDimension(
                            R.dimen.uc_bind_other_label_guest_top_margin
                        ).toInt()
                    }

                }
                // In the guest landscape case the container also receives the guest top margin
                // above.
                layoutManager = LinearLayoutManager(
                    this@BindFragment.context,
                    LinearLayoutManager.HORIZONTAL,
                    isRtl
                )
                setMaxShowCount(5)
            } else {
                val horizontalMargin = this@BindFragment.resources.getDimension(
                    R.dimen.uc_bind_common_horizontal_margin
                ).toInt()
                layoutParams.run {
                    (this as? ViewGroup.MarginLayoutParams)?.let {
                        it.leftMargin = horizontalMargin
                        it.rightMargin = horizontalMargin
                        it.width = ViewGroup.LayoutParams.MATCH_PARENT
                    }
                }
                layoutManager = LinearLayoutManager(
                    this@BindFragment.context,
                    LinearLayoutManager.VERTICAL,
                    false
                )
                // The decoration is added only when none exists, so repeated refreshes do not
                // stack extra spacing.
                if (itemDecorationCount == 0) {
                    addItemDecoration(
                        UCGridItemDecoration(
                            0,
                            this@BindFragment.resources.getDimension(
                                R.dimen.uc_bind_third_party_item_vertical_space
                            ).toInt(),
                            SINGLE_SPAN_COUNT,
                            integratedThirdParties.size
                        )
                    )
                }
                //The top margin of the title is calculated based on the presence or absence of unlogged in users
                llThirdView?.layoutParams?.run {
                    val params = (this as ViewGroup.MarginLayoutParams)
                    // A guest, no account, or integrated passport gets the standard top margin. A
                    // bound account without passport gets the no-passport margin in landscape and
                    // 0 in portrait.
                    params.topMargin = if (isGuestOrNoAccount() || passportIntegrated) {
                        this@BindFragment.resources.getDimension(
                            R.dimen.uc_bind_other_label_top_margin
                        ).toInt()
                    } else {
                        if (this@BindFragment.isLandscape()) {
                            this@BindFragment.resources.getDimension(
                                R.dimen.uc_bind_other_label_no_passport_top_margin
                            ).toInt()
                        } else {
                            0
                        }
                    }
                }
                setMaxShowCount(0)
            }
            // A new adapter is built on each refresh with the current accountInfo, so item states
            // follow account changes.
            adapter = ThirdPartyAdapter(
                requireContext(),
                accountInfo,
                integratedThirdParties,
                isGuestAndPassportIntegrated(),
                SPAN_COUNT,
                false,
                itemClickListener
            )
        }
    }


    private val bindClickListener: View.OnClickListener = object : View.OnClickListener {

        override fun onClick(view: View?) {
            //Reset cached selectedPlatform
            selectedPlatform = null
            val hasEmail = LoginTypeMananger.hasEmailIntegrated()
            val hasMobile = LoginTypeMananger.hasMobileIntegrated()
            // The click does nothing if the account already has a bound email with email
            // integrated, or a bound mobile with mobile integrated.
            if (hasEmail && hasMobile) {
                if (accountInfo?.hasBoundEmail() == true) {
                    return
                }
                if (accountInfo?.hasBoundMobile() == true) {
                    return
                }
            }
            if (LoginTypeMananger.hasEmailIntegrated()) {
                if (accountInfo?.hasBoundEmail() == true) {
                    return
                }
            }

            if (LoginTypeMananger.hasMobileIntegrated()) {
                if (accountInfo?.hasBoundMobile() == true) {
                    return
                }
            }
            // When a third party is already bound and the security password is on, the passport
            // path is marked with a constant and verification opens; this happens before the
            // network check.
            if (accountInfo?.hasBoundAnyThirdParty() == true
                && SecurityPwdManager.getInstance().isSecurityPwdSwitchChecked()
            ) {
                selectedPlatform = StringFog.decrypt("")
                openBindRoute()
                return
            }
            if (!isNetworkConnected()) {
                return
            }
            // Otherwise the target fragment opens, but only while online.
            openTargetFragment()
        }
    }

    private fun openBindRoute() {
        // The bundle holds a single string entry. selectedPlatform is left set so
        // onVerifySecurityPwdSuccess can resume the chosen action.
        var bundle: Bundle? = Bundle()
        bundle?.putString(
            StringFog.decrypt(""),
            StringFog.decrypt("")
        )
        RouteUtil.open(
            requireActivity(),
            StringFog.decrypt(""),
            bundle
        )
    }

    companion object {
        /**
         * SPAN_COUNT goes to the adapter; SINGLE_SPAN_COUNT is used for the vertical list's
         * decoration.
         */
        private const val SPAN_COUNT = 2
        private const val SINGLE_SPAN_COUNT = 1
    }

    override fun setup() {
        // In landscape the header is hidden and both backgrounds are cleared.
        if (isLandscape()) {
            hideHeader()
            setRootBackground(null)
            setContentBackgroundColor(null)
        }
        // Click listeners are attached only with passport integrated, so otherwise the status
        // areas do nothing on click.
        if (passportIntegrated) {
            passportBindView?.setOnClickListener(bindClickListener)
            accountStatusView?.setOnClickListener(bindClickListener)
        }
        refreshBindState()
        updateOtherLabelVisibility()
    }

    /**
     * The passed info is not used; refreshBindState reads accountInfo again.
     */
    override fun onAccountInfoChanged(info: AccountInfo?) {
        refreshBindState()
        updateOtherLabelVisibility()
    }

    override fun handleBackPressed() {
        // In landscape, back always stops here, closing the parent only when it is a
        // UserCenterFragment; in portrait the default handling runs.
        if (isLandscape()) {
            (parentFragment as? UserCenterFragment)?.finish()
            return
        }
        super.handleBackPressed()
    }
}
