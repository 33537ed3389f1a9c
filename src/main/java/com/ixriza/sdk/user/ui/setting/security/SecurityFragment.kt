/*
 * Drives the security settings screen, where a boolean read once from the arguments decides
 * whether the password row is shown and whether the screen may stay open. setup wires the help
 * button, the row taps and an observer on securityViewModel.pwdSwitchChangedLiveData. Each switch
 * change re-runs refreshSecurityPwdView, which reads the switch state from SecurityPwdManager. It
 * then shows or hides the code row and divider, or closes the screen. Taps open either a route or
 * a fragment, and onVerifySecurityPwdSuccess opens a fragment once a password check succeeds.
 */
package com.ixriza.sdk.user.ui.setting.security

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.ixriza.sdk.component.util.FindViewLazy
import com.ixriza.sdk.user.base.FAQServiceManager
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.model.SecurityVerifyPasswordResult
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.ui.BaseUCFragment
import com.ixriza.sdk.user.ui.setting.widget.SettingItemWidget

class SecurityFragment : BaseUCFragment() {

    // Bind to the created view when there is one, otherwise resolve lazily through the fragment
    val ivRight: ImageView by if (view == null) {
        FindViewLazy(this, R.id.ivRight)
    } else {
        FindViewLazy(view!!, R.id.ivRight)
    }
    private val securityPwdSw: SettingItemWidget? by if (view == null) {
        FindViewLazy(this, R.id.securityPwdSw)
    } else {
        FindViewLazy(view!!, R.id.securityPwdSw)
    }
    private val securityCodeSwitchSw: SettingItemWidget? by if (view == null) {
        FindViewLazy(this, R.id.securityCodeSwitchSw)
    } else {
        FindViewLazy(view!!, R.id.securityCodeSwitchSw)
    }
    private val securityCodeSw: SettingItemWidget? by if (view == null) {
        FindViewLazy(this, R.id.securityCodeSw)
    } else {
        FindViewLazy(view!!, R.id.securityCodeSw)
    }

    override fun layoutId() = R.layout.uc_account_setting_security_fragment

    override fun setup() {

        // Falls back to false when there are no arguments or the key is absent; the value is
        // captured once and reused by every later refresh.
        val showReset = arguments?.getBoolean(StringFog.decrypt(""), false) ?: false

        // Runs before the observer is registered so the rows match the current switch state as
        // soon as the screen is set up.
        refreshSecurityPwdView(showReset)

        showRightButton()
        ivRight.setImageResource(R.drawable.uc_header_help_faq)
        ivRight.setOnClickListener {
            FAQServiceManager.showFAQForSetting(requireActivity(), StringFog.decrypt(""))
        }

        securityPwdSw?.apply {
            // With the flag false the row stays hidden and gets no click handler; with it true, a
            // tap takes the route when the switch is on and opens a fragment otherwise.
            if (showReset) {
                visibility = View.VISIBLE
                setOnClickListener {
                    if (SecurityPwdManager.getInstance().isSecurityPwdSwitchChecked()) {
                        openSecurityRoute()
                    } else {
                        openFragment(StringFog.decrypt(""))
                    }
                }
            } else {
                visibility = View.GONE
            }
        }

        securityCodeSw?.apply {
            setOnClickListener {
                openFragment(StringFog.decrypt(""))
            }
        }

        // Passing the fragment as lifecycle owner means LiveData delivers changes only while it is
        // started and drops the observer when it is destroyed.
        securityViewModel.pwdSwitchChangedLiveData.observe(this) {
            refreshSecurityPwdView(showReset)
        }
    }

    /**
     * Outcomes: switch on shows the code row and divider; switch off with a true flag hides both;
     * switch off with a false flag closes the screen.
     */
    private fun refreshSecurityPwdView(hasSecurityPwd: Boolean) {
        val securityPwdSwitchChecked = SecurityPwdManager.getInstance().isSecurityPwdSwitchChecked()
        securityCodeSwitchSw?.apply {
            // setOnClickListener replaces any earlier listener, so repeated refreshes leave one
            // handler rather than stacking them.
            setCheckClickListener(::toggleSecurityCode)
            setChecked(securityPwdSwitchChecked)
            if (securityPwdSwitchChecked) {
                securityCodeSw?.visibility = View.VISIBLE
                showLine()
            } else {
                if (hasSecurityPwd) {
                    securityCodeSw?.visibility = View.GONE
                    hideLine()
                } else {
                    // Nothing left to manage on this screen
                    finish()
                }
            }
        }
    }

    private fun toggleSecurityCode() {
        securityCodeSwitchSw?.apply {
            // The state is flipped first and then read back, so the branch follows the new value:
            // off becomes setChecked(true), isSwitchChecked() returns true, and the first branch
            // runs.
            setChecked(!isSwitchChecked())
            if (isSwitchChecked()) {
                openFragment(StringFog.decrypt(""))
            } else {
                openFragment(StringFog.decrypt(""))
            }
        }
    }

    private fun openSecurityRoute() {
        // Builds a one-entry bundle that RouteUtil.open receives together with the route.
        val args = Bundle()
        args.putString(StringFog.decrypt(""), StringFog.decrypt(""))
        RouteUtil.open(requireActivity(), StringFog.decrypt(""), args)
    }

    override fun onVerifySecurityPwdSuccess(result: SecurityVerifyPasswordResult) {
        openFragment(StringFog.decrypt(""))
    }

}
