/*
 * Builds the launch login dialog. On setup it picks a starting login type from the fragment
 * argument or from the last recorded login. It then shows either a single third-party login button
 * or an input area, with a sub-fragment opened into subContainer. The other integrated login types
 * go into a horizontal list. Clicking an item there either swaps the dialog to the input area and
 * opens a sub-fragment, or starts a third-party login directly. Any account change closes the
 * dialog.
 */
package com.ixriza.sdk.user.facebook

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.ixriza.sdk.component.util.FindViewLazy
import com.ixriza.sdk.component.util.LogUtil
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.user.base.AccountManager
import com.ixriza.sdk.user.base.LoginTypeMananger
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.keyboardmonitor.KeyboardMonitor
import com.ixriza.sdk.user.base.model.AccountInfo
import com.ixriza.sdk.user.base.model.LoginTypeInfo
import com.ixriza.sdk.user.base.util.AnalyticsPVName
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getDefaultImportantForAutofill
import com.ixriza.sdk.user.base.util.getScreenWidth
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.base.util.setImportantForAutofillNo
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.base.widget.ThirdPartyRecyclerView
import com.ixriza.sdk.user.ui.BaseLoginFragment
import com.ixriza.sdk.user.ui.ItemClickListener

@AnalyticsPVName(pvName = "launchloginview")
internal class LaunchLoginViewFragment : BaseLoginFragment() {

    /**
     * The delegate is chosen once, while the fragment is being constructed; at that point a
     * fragment has no view yet, so the branch built from this is the one taken.
     */
    private val rootView: View? by if (view == null) {
        FindViewLazy<View>(this, R.id.llRoot)
    } else {
        FindViewLazy<View>(view!!, R.id.llRoot)
    }
    private val thirdLoginView: View? by if (view == null) {
        FindViewLazy<View>(this, R.id.llThirdLogin)
    } else {
        FindViewLazy<View>(view!!, R.id.llThirdLogin)
    }
    private val thirdLoginTextView: TextView? by if (view == null) {
        FindViewLazy<TextView>(this, R.id.tvThirdLogin)
    } else {
        FindViewLazy<TextView>(view!!, R.id.tvThirdLogin)
    }
    private val iconView: ImageView? by if (view == null) {
        FindViewLazy<ImageView>(this, R.id.ivIcon)
    } else {
        FindViewLazy<ImageView>(view!!, R.id.ivIcon)
    }
    private val inputAreaView: View? by if (view == null) {
        FindViewLazy<View>(this, R.id.llInputArea)
    } else {
        FindViewLazy<View>(view!!, R.id.llInputArea)
    }
    private val logoView: ImageView? by if (view == null) {
        FindViewLazy<ImageView>(this, R.id.ivLogo)
    } else {
        FindViewLazy<ImageView>(view!!, R.id.ivLogo)
    }
    private val thirdLabelView: TextView? by if (view == null) {
        FindViewLazy<TextView>(this, R.id.tvThirdLabel)
    } else {
        FindViewLazy<TextView>(view!!, R.id.tvThirdLabel)
    }
    private val thirdRecyclerView: ThirdPartyRecyclerView? by if (view == null) {
        FindViewLazy<ThirdPartyRecyclerView>(this, R.id.rvThird)
    } else {
        FindViewLazy<ThirdPartyRecyclerView>(view!!, R.id.rvThird)
    }
    /**
     * Read once at construction and reused by every list rebuild; setup indexes its first entry,
     * so an empty list makes setup throw.
     */
    private var loginTypes: List<LoginTypeInfo> = LoginTypeMananger.getIntegratedLoginTypeInfoList()

    /**
     * The keyboard monitor is injected before the base setup runs, and the flow id is renewed
     * before any view is configured.
     */
    override fun setup() {
        KeyboardMonitor.injectMonitor(requireActivity())
        super.setup()
        reportViewModel.renewFlowId()
        hideHeader()

        //第三方登录按钮
        val lastLoginType = arguments?.getString(StringFog.decrypt("")).let {
            // A null or empty argument falls back to the stored last login type.
            if (it.isNullOrEmpty()) AccountManager.getInstance().lastLoginType else it
        }
        // The !! throws if both the argument and the stored value are null; an unknown name falls
        // back to the first integrated type.
        val loginType = LoginTypeMananger.getIntegratedLoginTypeByName(lastLoginType!!)
            ?: loginTypes[0]
        if (loginType.isThirdParty) {
            thirdLoginView?.apply {
                visibility = View.VISIBLE
            }

            // Background, icon, text colour and label all come from the chosen login type, so the
            // button takes on that type's look.
            thirdLoginView?.setBackgroundResource(loginType.launchNormalBackground)
            iconView?.setImageResource(loginType.launchUnBindIconRes)
            thirdLoginTextView?.apply {
                setTextColor(this@LaunchLoginViewFragment.resources.getColorStateList(loginType.launchNormalTextColor))
                setText(loginType.loginTextRes)
            }
            thirdLoginView?.setOnClickListener {
                loginWithThird(loginType.platform)
            }

            // Has an effect only in landscape, because setListBottomMargin returns early
            // otherwise.
            setListBottomMargin(R.dimen.uc_login_dialog_third_list_bottom_margin)
        } else {
            inputAreaView?.apply {
                visibility = View.VISIBLE
            }
            // Both branches open a sub-fragment into the same container and differ only in the
            // route string passed.
            if (loginType.platform == StringFog.decrypt("")) {
                RouteUtil.openSubFragment(
                    this,
                    StringFog.decrypt(""),
                    R.id.subContainer
                )
            } else {
                RouteUtil.openSubFragment(
                    this,
                    StringFog.decrypt(""),
                    R.id.subContainer
                )
            }
        }

        if (IxriZaCore.getChinaVersion()) {
            logoView?.setImageResource(R.drawable.uc_login_dialog_logo_cn)
        }

        // Filtering compares order, not identity, so any type sharing the chosen type's order is
        // also dropped; with orders 1, 2, 3 and chosen order 2, the list shows 1 and 3.
        showThirdLoginList(loginTypes.filter {
            it.order != loginType.order//过滤掉当前的登录方式
        })
    }

    private fun showThirdLoginList(list: List<LoginTypeInfo>) {
        // Visibility is only ever switched on here; a later call with an empty list leaves the
        // label and list visible with an empty adapter.
        if (list.isNotEmpty()) {
            thirdLabelView?.visibility = View.VISIBLE
            thirdRecyclerView?.visibility = View.VISIBLE
        }

        thirdRecyclerView?.apply {
            // Reverse layout follows isRtl, so items run from the right in right-to-left layouts.
            layoutManager = LinearLayoutManager(
                this@LaunchLoginViewFragment.context,
                LinearLayoutManager.HORIZONTAL,
                isRtl
            )
            maxShowCount = 5
            adapter = ThirdPartyAdapter(
                requireContext(),
                accountInfo,
                list, true, 1, true, object : ItemClickListener<LoginTypeInfo> {
                    override fun onItemClicked(position: Int, info: LoginTypeInfo) {
                        // Passport items turn the dialog into the input-area form: the third-party
                        // button is hidden and the list is rebuilt without the clicked type.
                        if (info.isPassport) {
                            thirdLoginView?.visibility = View.GONE
                            inputAreaView?.visibility = View.VISIBLE
                            if (info.platform == StringFog.decrypt("")) {
                                showThirdLoginList(loginTypes.filter {
                                    // If the name lookup returns null, every non-null order
                                    // differs from null, so no entry is filtered out.
                                    it.order != LoginTypeMananger.getIntegratedLoginTypeByName(
                                        StringFog.decrypt("")
                                    )?.order
                                })
                                RouteUtil.openSubFragment(
                                    this@LaunchLoginViewFragment,
                                    StringFog.decrypt(""),
                                    R.id.subContainer
                                )
                                // Uses the non-dialog margin dimension, unlike the one applied in
                                // setup, and again only in landscape.
                                setListBottomMargin(R.dimen.uc_login_third_list_bottom_margin)
                            } else if (info.platform == StringFog.decrypt("")) {
                                showThirdLoginList(loginTypes.filter {
                                    it.order != LoginTypeMananger.getIntegratedLoginTypeByName(
                                        StringFog.decrypt("")
                                    )?.order
                                })
                                RouteUtil.openSubFragment(
                                    this@LaunchLoginViewFragment,
                                    StringFog.decrypt(""),
                                    R.id.subContainer
                                )
                                setListBottomMargin(R.dimen.uc_login_third_list_bottom_margin)
                            }
                        } else {
                            // Non-passport items skip the input area and start the platform login
                            // at once.
                            loginWithThird(info.platform)
                        }
                    }

                }
            )
        }
    }

    override fun handleBackPressed() {
        // Back presses are only logged; the dialog stays open.
        LogUtil.d(StringFog.decrypt(""))
    }

    @SuppressLint("InlinedApi")
    override fun disableActivityImportantForAutofill() {
        // The current setting is saved first so resetActivityImportantForAutofill can restore it;
        // calling reset before this stores whatever the field already held.
        activityImportantForAutofill = activity?.getDefaultImportantForAutofill()
        activity?.setImportantForAutofillNo(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS)
    }

    private fun setListBottomMargin(dimenId: Int) {
        // In portrait the list keeps its layout margin unchanged.
        if (!isLandscape()) {
            return
        }
        (thirdRecyclerView?.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
            bottomMargin = resources
                .getDimension(dimenId).toInt()
        }
    }

    /**
     * Any account change, including a null info, closes the dialog.
     */
    override fun onAccountInfoChanged(info: AccountInfo?) {
        finish()
    }

    override fun layoutId(): Int {
        return R.layout.uc_login_dialog_fragment
    }

    override fun resetDimension() {
        // The height wraps content, while the width is a fraction of the screen width.
        rootView?.layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        rootView?.layoutParams?.apply {
            // The width is 51% of the screen width in landscape and 91% in portrait. For example,
            // a 1080 px portrait screen gives 1080 × 0.91 = 982.8, which toInt truncates to 982.
            width = (requireActivity().getScreenWidth() * if (isLandscape()) {
                0.51
            } else {
                0.91
            }).toInt()
        }
        rootView?.background = resources.getDrawable(R.drawable.uc_login_dialog_bg)
        // Colours the area around the dialog with the mask colour.
        setRootBackgroundColor(R.color.uc_dialog_mask)
    }

    /**
     * Login results are ignored here; closing is driven by onAccountInfoChanged instead.
     */
    override fun loginOperationResult(resultCode: Int) {

    }

    override fun resetActivityImportantForAutofill() {
        // Restores the value saved by disableActivityImportantForAutofill.
        activity?.setImportantForAutofillNo(activityImportantForAutofill)
    }
}
