/*
 * Maps route names to Fragment classes and opens those screens, either as top-level fragments in
 * an activity's content view or as child fragments inside a parent fragment's container. Each
 * entry point looks the tag up in routeMap, builds an instance by reflection when no existing
 * fragment is reused, attaches the Bundle as arguments and commits a FragmentTransaction. routeMap
 * is shared state for the whole object, and registerRoute can extend or overwrite it at any time,
 * so later calls see every route registered before them. When open gets a Context that is not a
 * FragmentActivity, it forwards the tag and Bundle to UCProxyActivity instead of committing
 * anything itself.
 */
package com.ixriza.sdk.user.base.util

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.facebook.AccountRouteFragment
import com.ixriza.sdk.user.facebook.LaunchLoginViewFragment
import com.ixriza.sdk.user.ui.BindEmailStepOneFragment
import com.ixriza.sdk.user.ui.BindEmailStepTwoFragment
import com.ixriza.sdk.user.ui.BindFragment
import com.ixriza.sdk.user.ui.BindMobileStepOneFragment
import com.ixriza.sdk.user.ui.BindMobileStepTwoFragment
import com.ixriza.sdk.user.ui.BindStepOneFragment
import com.ixriza.sdk.user.ui.CloseSecurityPwdByEmailFragment
import com.ixriza.sdk.user.ui.CloseSecurityPwdByMobileFragment
import com.ixriza.sdk.user.ui.CloseSecurityPwdFragment
import com.ixriza.sdk.user.ui.CountryMobileAreaCodePickerFragment
import com.ixriza.sdk.user.ui.LoginDialogEmailFragment
import com.ixriza.sdk.user.ui.LoginDialogMobileFragment
import com.ixriza.sdk.user.ui.LoginSwitchEmailCheckFragment
import com.ixriza.sdk.user.ui.LoginSwitchEmailFragment
import com.ixriza.sdk.user.ui.LoginSwitchEmailRegisterFragment
import com.ixriza.sdk.user.ui.LoginSwitchEmailSignInFragment
import com.ixriza.sdk.user.ui.LoginSwitchFragment
import com.ixriza.sdk.user.ui.LoginSwitchMobileCheckFragment
import com.ixriza.sdk.user.ui.LoginSwitchMobileFragment
import com.ixriza.sdk.user.ui.LoginSwitchMobileRegisterFragment
import com.ixriza.sdk.user.ui.LoginSwitchMobileSignInFragment
import com.ixriza.sdk.user.ui.ModifyEmailPwdFragment
import com.ixriza.sdk.user.ui.ModifySecurityPwdFragment
import com.ixriza.sdk.user.ui.ResetEmailPwdFragment
import com.ixriza.sdk.user.ui.ResetMobilePwdFragment
import com.ixriza.sdk.user.ui.ResetSecurityPwdByEmailFragment
import com.ixriza.sdk.user.ui.ResetSecurityPwdByMobileFragment
import com.ixriza.sdk.user.ui.SetSecurityPwdFragment
import com.ixriza.sdk.user.ui.UCProxyActivity
import com.ixriza.sdk.user.ui.UCResetPwdSelectorFragment
import com.ixriza.sdk.user.ui.UserCenterFragment
import com.ixriza.sdk.user.ui.VerifyEmailFragment
import com.ixriza.sdk.user.ui.VerifySecurityPwdFragment
import com.ixriza.sdk.user.ui.setting.AccountSettingFragment
import com.ixriza.sdk.user.ui.setting.accountinfo.PersonalInfoFragment
import com.ixriza.sdk.user.ui.setting.accountinfo.PersonalInfoModifyBirthFragment
import com.ixriza.sdk.user.ui.setting.accountinfo.PersonalInfoModifyDiscordFragment
import com.ixriza.sdk.user.ui.setting.accountinfo.PersonalInfoModifyLineFragment
import com.ixriza.sdk.user.ui.setting.accountinfo.PersonalInfoModifyWhatsAppFragment
import com.ixriza.sdk.user.ui.setting.accountinfo.phone.PersonalInfoModifyPhoneBoundBaseFragment
import com.ixriza.sdk.user.ui.setting.accountinfo.phone.PersonalInfoModifyPhoneCompleteBaseFragment
import com.ixriza.sdk.user.ui.setting.accountinfo.phone.PersonalInfoModifyPhoneInitBaseFragment
import com.ixriza.sdk.user.ui.setting.security.SecurityFragment

import kotlin.jvm.JvmStatic

/**
 * Suppresses the Lint static-field-leak warning for this singleton, whose own state is the route
 * table and the string fields below.
 */
@SuppressLint("StaticFieldLeak")
object RouteUtil {

    /**
     * Intent extra key under which open passes the route tag to UCProxyActivity when the caller's
     * Context cannot host fragments.
     */
    @JvmField val KEY_TAG = StringFog.decrypt("")
    /**
     * Intent extra key for the caller's Bundle in the same UCProxyActivity hand-off; that Bundle
     * may be null.
     */
    @JvmField val KEY_EXTRA = StringFog.decrypt("")
    @JvmField val AUTH_CN = StringFog.decrypt("")
    /**
     * These are plain string values that callers pass as the tag argument; a name opens a screen
     * only if routeMap holds an entry under an equal string.
     */
    @JvmField val LOGIN_DIALOG_FRAGMENT = StringFog.decrypt("")
    @JvmField val USER_CENTER_FRAGMENT = StringFog.decrypt("")
    @JvmField val BIND_FRAGMENT = StringFog.decrypt("")
    @JvmField val BIND_STEP_ONE_FRAGMENT = StringFog.decrypt("")
    @JvmField val BIND_EMAIL_STEP_ONE_FRAGMENT = StringFog.decrypt("")
    @JvmField val BIND_EMAIL_STEP_TWO_FRAGMENT = StringFog.decrypt("")
    @JvmField val BIND_MOBILE_STEP_ONE_FRAGMENT = StringFog.decrypt("")
    @JvmField val BIND_MOBILE_STEP_TWO_FRAGMENT = StringFog.decrypt("")
    @JvmField val VERIFY_EMAIL_FRAGMENT = StringFog.decrypt("")
    @JvmField val SECURITY_PWD_CLOSE_FRAGMENT = StringFog.decrypt("")
    @JvmField val SECURITY_PWD_CLOSE_BY_EMAIL_FRAGMENT = StringFog.decrypt("")
    @JvmField val SECURITY_PWD_CLOSE_BY_MOBILE_FRAGMENT = StringFog.decrypt("")
    @JvmField val SECURITY_PWD_VERIFY_FRAGMENT = StringFog.decrypt("")
    @JvmField val SECURITY_PWD_SET_FRAGMENT = StringFog.decrypt("")
    @JvmField val SECURITY_PWD_MODIFY_FRAGMENT = StringFog.decrypt("")
    @JvmField val SECURITY_PWD_RESET_BY_EMAIL_FRAGMENT = StringFog.decrypt("")
    @JvmField val SECURITY_PWD_RESET_BY_MOBILE_FRAGMENT = StringFog.decrypt("")
    @JvmField val ACCOUNT_SETTING_FRAGMENT = StringFog.decrypt("")
    @JvmField val EMAIL_MODIFY_PWD_FRAGMENT = StringFog.decrypt("")
    @JvmField val EMAIL_RESET_PWD_FRAGMENT = StringFog.decrypt("")
    @JvmField val MOBILE_RESET_PWD_FRAGMENT = StringFog.decrypt("")
    @JvmField val COUNTRY_AREA_CODE_PICKER_FRAGMENT = StringFog.decrypt("")
    @JvmField val COUNTRY_AREA_CODE_PICKER_DIALOG_FRAGMENT = StringFog.decrypt("")
    @JvmField val COUNTRY_AREA_CODE_PICKER_DIALOG_ANIM_FRAGMENT = StringFog.decrypt("")
    @JvmField val RESET_PASSWORD_SELECTOR_FRAGMENT = StringFog.decrypt("")
    @JvmField val COMMON_TIPS_DIALOG_FRAGMENT = StringFog.decrypt("")
    @JvmField val LOGIN_SWITCH_FRAGMENT = StringFog.decrypt("")
    @JvmField val LOGIN_SWITCH_EMAIL_FRAGMENT = StringFog.decrypt("")
    @JvmField val LOGIN_SWITCH_EMAIL_CHECK_FRAGMENT = StringFog.decrypt("")
    @JvmField val LOGIN_SWITCH_EMAIL_SIGN_IN_FRAGMENT = StringFog.decrypt("")
    @JvmField val LOGIN_SWITCH_EMAIL_REGISTER_FRAGMENT = StringFog.decrypt("")
    @JvmField val LOGIN_SWITCH_MOBILE_FRAGMENT = StringFog.decrypt("")
    @JvmField val LOGIN_SWITCH_MOBILE_CHECK_FRAGMENT = StringFog.decrypt("")
    @JvmField val LOGIN_SWITCH_MOBILE_SIGN_IN_FRAGMENT = StringFog.decrypt("")
    @JvmField val LOGIN_SWITCH_MOBILE_REGISTER_FRAGMENT = StringFog.decrypt("")
    @JvmField val LOGIN_DIALOG_EMAIL_FRAGMENT = StringFog.decrypt("")
    @JvmField val LOGIN_DIALOG_MOBILE_FRAGMENT = StringFog.decrypt("")
    @JvmField val ACCOUNT_INFO_FRAGMENT = StringFog.decrypt("")
    @JvmField val ACCOUNT_INFO_LINE_MODIFY = StringFog.decrypt("")
    @JvmField val ACCOUNT_INFO_DISCORD_MODIFY = StringFog.decrypt("")
    @JvmField val ACCOUNT_INFO_WHATSAPP_MODIFY = StringFog.decrypt("")
    @JvmField val ACCOUNT_INFO_PHONE_MODIFY_INIT = StringFog.decrypt("")
    @JvmField val ACCOUNT_INFO_PHONE_MODIFY_BOUND = StringFog.decrypt("")
    @JvmField val ACCOUNT_INFO_PHONE_MODIFY_COMPLETE = StringFog.decrypt("")
    @JvmField val ACCOUNT_INFO_BIRTH_MODIFY = StringFog.decrypt("")
    @JvmField val SETTING_DATA_MANAGER = StringFog.decrypt("")
    @JvmField val SETTING_SECURITY = StringFog.decrypt("")
    @JvmField val ACCOUNT_LAND_SETTING_FRAGMENT = StringFog.decrypt("")

    /**
     * Route-name to Fragment-class table read by every open method. It is mutable so that
     * registerRoute can add or replace entries. As with any map built from pairs, a later pair
     * with an equal key overwrites an earlier one. CountryMobileAreaCodePickerFragment is the
     * value of three entries, so several names can lead to the same screen class. Each class must
     * be creatable through Class.newInstance, which needs an accessible no-argument constructor.
     */
    private val routeMap =
        mutableMapOf<String, Class<out Fragment>>(
            Pair(StringFog.decrypt(""), LaunchLoginViewFragment::class.java),
            Pair(StringFog.decrypt(""), BindStepOneFragment::class.java),
            Pair(StringFog.decrypt(""), BindEmailStepTwoFragment::class.java),
            Pair(StringFog.decrypt(""), VerifyEmailFragment::class.java),
            Pair(StringFog.decrypt(""), BindFragment::class.java),
            Pair(StringFog.decrypt(""), UserCenterFragment::class.java),
            Pair(StringFog.decrypt(""), CloseSecurityPwdFragment::class.java),
            Pair(StringFog.decrypt(""), CloseSecurityPwdByEmailFragment::class.java),
            Pair(StringFog.decrypt(""), CloseSecurityPwdByMobileFragment::class.java),
            Pair(StringFog.decrypt(""), VerifySecurityPwdFragment::class.java),
            Pair(StringFog.decrypt(""), SetSecurityPwdFragment::class.java),
            Pair(StringFog.decrypt(""), ModifySecurityPwdFragment::class.java),
            Pair(StringFog.decrypt(""), AccountSettingFragment::class.java),
            Pair(StringFog.decrypt(""), ModifyEmailPwdFragment::class.java),
            Pair(StringFog.decrypt(""), ResetEmailPwdFragment::class.java),
            Pair(StringFog.decrypt(""), BindMobileStepTwoFragment::class.java),
            Pair(StringFog.decrypt(""), ResetMobilePwdFragment::class.java),
            Pair(StringFog.decrypt(""), CountryMobileAreaCodePickerFragment::class.java),
            Pair(StringFog.decrypt(""), BindMobileStepOneFragment::class.java),
            Pair(StringFog.decrypt(""), BindEmailStepOneFragment::class.java),
            Pair(StringFog.decrypt(""), ResetSecurityPwdByEmailFragment::class.java),
            Pair(StringFog.decrypt(""), ResetSecurityPwdByMobileFragment::class.java),
            Pair(StringFog.decrypt(""), UCResetPwdSelectorFragment::class.java),
            Pair(StringFog.decrypt(""), CountryMobileAreaCodePickerFragment::class.java),
            Pair(StringFog.decrypt(""), LoginSwitchFragment::class.java),
            Pair(StringFog.decrypt(""), LoginSwitchEmailFragment::class.java),
            Pair(StringFog.decrypt(""), LoginSwitchEmailCheckFragment::class.java),
            Pair(StringFog.decrypt(""), LoginSwitchEmailSignInFragment::class.java),
            Pair(StringFog.decrypt(""), LoginSwitchEmailRegisterFragment::class.java),
            Pair(StringFog.decrypt(""), LoginSwitchMobileFragment::class.java),
            Pair(StringFog.decrypt(""), LoginSwitchMobileCheckFragment::class.java),
            Pair(StringFog.decrypt(""), LoginSwitchMobileSignInFragment::class.java),
            Pair(StringFog.decrypt(""), LoginSwitchMobileRegisterFragment::class.java),
            Pair(StringFog.decrypt(""), LoginDialogEmailFragment::class.java),
            Pair(StringFog.decrypt(""), LoginDialogMobileFragment::class.java),
            Pair(StringFog.decrypt(""), CountryMobileAreaCodePickerFragment::class.java),
            Pair(StringFog.decrypt(""), PersonalInfoFragment::class.java),
            Pair(StringFog.decrypt(""), PersonalInfoModifyLineFragment::class.java),
            Pair(StringFog.decrypt(""), PersonalInfoModifyDiscordFragment::class.java),
            Pair(StringFog.decrypt(""), PersonalInfoModifyWhatsAppFragment::class.java),
            Pair(StringFog.decrypt(""), PersonalInfoModifyPhoneInitBaseFragment::class.java),
            Pair(StringFog.decrypt(""), PersonalInfoModifyPhoneCompleteBaseFragment::class.java),
            Pair(StringFog.decrypt(""), PersonalInfoModifyPhoneBoundBaseFragment::class.java),
            Pair(StringFog.decrypt(""), PersonalInfoModifyBirthFragment::class.java),
            Pair(StringFog.decrypt(""), SecurityFragment::class.java),
            Pair(StringFog.decrypt(""), AccountRouteFragment::class.java),
        )

    /**
     * Opens the screen registered under tag. For a FragmentActivity it adds or replaces a fragment
     * in android.R.id.content, and an unknown tag does nothing there. For any other Context it
     * starts UCProxyActivity. Example: with stack true, open(activity, tag, bundle) adds the
     * fragment on top, keeps the earlier ones visible underneath and pushes a back-stack entry
     * named tag. With stack false, the current content fragments are replaced, but the change is
     * still recorded on the back stack.
     */
    @JvmStatic
    fun open(context: Context, tag: String, extra: Bundle? = null, stack: Boolean = true) {
        // Only stacked opens are throttled by ThrottlerFastClicksHelper on the tag, so a quick
        // double call does not add the same screen twice; replace-mode opens are never filtered
        // here.
        if (stack && !ThrottlerFastClicksHelper.isEffectiveClick(tag)) {
            return
        }
        if (context is FragmentActivity) {
            val fragmentManager = context.supportFragmentManager
            // The instance is built on the calling thread before the hop to the UI thread;
            // newInstance throws if the class has no usable no-argument constructor.
            val fragment = routeMap[tag]?.newInstance()

            // runOnUiThread runs the block at once when already on the UI thread and otherwise
            // queues it there.
            context.runOnUiThread {
                if (null != fragment) {
                    // Arguments are set before the commit; a null extra leaves the fragment with
                    // no arguments.
                    fragment.arguments = extra

                    val transaction = fragmentManager.beginTransaction()

                    // FragmentAnimationUtil decides per tag whether the standard open transition
                    // is applied.
                    if (FragmentAnimationUtil.isAddTransitAnimation(context, tag)) {
                        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    }

                    if (stack) {
                        if (!fragment.isAdded) {
                            // Back-stack entries with no live fragments left are stale. Popping
                            // all of them synchronously, with a null name and
                            // POP_BACK_STACK_INCLUSIVE, empties the stack before the new entry is
                            // pushed, so Back does not step through empty states.
                            if (fragmentManager.backStackEntryCount > 0 && fragmentManager.fragments.size == 0) {
                                fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                            }
                            // commit is asynchronous, so the fragment appears once the
                            // FragmentManager runs its pending transactions. The tag serves as
                            // both the fragment tag and the back-stack name, so findFragmentByTag
                            // and popBackStack can address it by that name.
                            transaction.add(android.R.id.content, fragment, tag).addToBackStack(tag)
                                .commit()
                        } else {
                            transaction.show(fragment).commit()
                        }
                    } else {
                        // replace removes the fragments now in the content view, but
                        // addToBackStack lets Back restore them.
                        transaction.replace(android.R.id.content, fragment, tag).addToBackStack(tag)
                            .commit()
                    }
                }
            }
        } else {
            // Without a FragmentActivity there is no FragmentManager, so the request goes to
            // UCProxyActivity, which receives tag and extra under KEY_TAG and KEY_EXTRA.
            context.startActivity(Intent(context, UCProxyActivity::class.java).apply {
                putExtra(KEY_TAG, tag)
                putExtra(KEY_EXTRA, extra)
                // Starting an activity from a non-Activity Context, such as an Application,
                // requires FLAG_ACTIVITY_NEW_TASK; an Activity caller keeps its default task.
                if (context !is Activity) {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            })
        }
    }


    /**
     * Shows a child screen in containerViewId of parent. It reuses a fragment already held under
     * tag by parent's child FragmentManager and builds one from routeMap only when none exists.
     * The transaction runs on the calling thread, with no back-stack entry and no animation, and
     * an unknown tag does nothing.
     */
    @JvmStatic
    fun openSubFragment(
            parent: Fragment,
            tag: String,
            @IdRes containerViewId: Int,
            extra: Bundle? = null
    ) {

        val fragmentManager = parent.childFragmentManager
        var fragment: Fragment? = fragmentManager.findFragmentByTag(tag)

        if (fragment == null) {
            fragment = routeMap[tag]?.newInstance()
        }

        if (null != fragment) {
            // extra is applied only when non-null, so a reused fragment keeps its earlier
            // arguments when the caller passes none.
            if (extra != null) {
                fragment.arguments = extra
            }
            // replace removes whatever child fragments currently sit in containerViewId before
            // this one is added.
            fragmentManager.beginTransaction().replace(containerViewId, fragment)
                .commit()
        }
    }

    /**
     * Adds a route or overwrites one with the same name; because routeMap is shared by the whole
     * object, the change affects every later lookup.
     */
    @JvmStatic
    fun  <T : Fragment>registerRoute(routeName: String, fClass: Class<T>) {
        routeMap[routeName] = fClass
    }

    /**
     * Always builds a new instance, even if a fragment with this tag exists, puts it in place of
     * the content of containerViewId and returns it so the caller can use it directly. It returns
     * null, committing nothing, when tag is not in routeMap. Since commit is asynchronous, the
     * returned fragment is not yet attached when this method returns.
     */
    @JvmStatic
    fun replaceSubFragment(
            parent: Fragment,
            tag: String,
            @IdRes containerViewId: Int,
            extra: Bundle? = null
    ): Fragment? {

        val fragmentManager = parent.childFragmentManager
        var fragment = routeMap[tag]?.newInstance()

        if (null != fragment) {
            fragment.arguments = extra
            fragmentManager.beginTransaction().replace(containerViewId, fragment)
                    .commit()
        }

        return fragment
    }

    /**
     * Returns the child fragment already held under tag by parent, or else a fresh, unattached
     * instance from routeMap, or null when neither exists. Nothing is committed, so the caller
     * must add a newly created fragment before using it.
     */
    internal fun findOrCreateSubFragmentByTag(parent: Fragment, tag: String): Fragment? {

        var fragment = parent.childFragmentManager.findFragmentByTag(tag)

        if (fragment == null) {
            fragment = routeMap[tag]?.newInstance()
        }
        return fragment
    }


    /**
     * start open fragment
     * @param parent parent Fragment
     * @param tag target fragment tag
     * @param containerViewId target container view id
     * @param extra
     * @param stack is add back stack
     */
    @JvmStatic
    fun openSubFragment(parent: Fragment, tag: String, @IdRes containerViewId: Int,
                        extra: Bundle? = null, stack: Boolean = true) {

        // Child-fragment counterpart of open. It follows the same stack and replace rules, but in
        // parent's child FragmentManager and the given container, with no click throttling and no
        // transition animation.
        val fragmentManager = parent.childFragmentManager

        // A fresh instance is built on every call, so an existing child with the same tag is never
        // reused here, unlike in the other openSubFragment.
        val fragment = routeMap[tag]?.newInstance()

        // requireActivity throws IllegalStateException if parent is not attached to an activity;
        // otherwise the transaction is queued onto that activity's UI thread.
        parent.requireActivity().runOnUiThread {
            if (null != fragment) {
                fragment.arguments = extra

                val transaction = fragmentManager.beginTransaction()
                if (stack) {
                    if (!fragment.isAdded) {
                        // Same cleanup as in open: when the back stack has entries but no live
                        // child fragments, it is emptied synchronously before the new child is
                        // pushed.
                        if (fragmentManager.backStackEntryCount > 0 && fragmentManager.fragments.size == 0) {
                            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                        }
                        transaction.add(containerViewId, fragment, tag)
                            .addToBackStack(tag).commit()
                    } else {
                        transaction.show(fragment).commit()
                    }

                } else {
                    // Replace mode still records a back-stack entry named tag, so Back in the
                    // child FragmentManager restores the previous child.
                    transaction.replace(containerViewId, fragment, tag).addToBackStack(tag).commit()
                }
            }
        }
    }

}
