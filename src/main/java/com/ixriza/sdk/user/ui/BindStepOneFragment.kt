/*
 * Runs the first step of account binding, switching between an email child fragment and a mobile
 * child fragment inside one container. setup observes page-change and scroll events on the shared
 * email view model, finds or creates both children with the same arguments, and attaches them with
 * commitNow before showing the start page. showPage switches the visible child by tag and reports
 * page views. Keyboard changes and scroll offsets move the stub view and refresh the content
 * title.
 */
package com.ixriza.sdk.user.ui

import android.os.Bundle
import android.view.Gravity
import android.view.animation.Animation
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.ixriza.sdk.component.util.FindViewLazy
import com.ixriza.sdk.user.base.LoginTypeMananger
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.ScrollerViewHelper
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.model.ScrollerViewByOffset
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.hideNavigation
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.base.util.showSubFragmentAndHideOthersByTag

class BindStepOneFragment : BaseEmailFragment() {

    /**
     * True only when both login types are integrated and the account has neither email nor mobile
     * bound. A null accountInfo counts as not bound, because the checks compare against true.
     */
    val canChange: Boolean by lazy {
        LoginTypeMananger.hasEmailIntegrated() && LoginTypeMananger.hasMobileIntegrated()
                && accountInfo?.hasBoundEmail() != true
                && accountInfo?.hasBoundMobile() != true
    }

    /**
     * An explicit int argument wins, with a default of 1. Otherwise the page is 2 when a string
     * argument matches the decrypted value or email is not integrated, else 1. Being lazy, it
     * holds the start page and never follows later switches.
     */
    private val pageIndex: Int by lazy {
        if (arguments?.containsKey(StringFog.decrypt("")) == true) {
            requireArguments().getInt(StringFog.decrypt(""),
                1)
        } else {
            if (arguments?.getString(StringFog.decrypt("")) == StringFog.decrypt("")
                || !LoginTypeMananger.hasEmailIntegrated()
            ) {
                2
            } else {
                1
            }
        }
    }

    private var emailFragment: Fragment? = null
    private var mobileFragment: Fragment? = null

    /**
     * The delegate is picked once, when this initializer runs, based on whether view is null at
     * that moment.
     */
    val tvContentTitle: TextView? by if (view == null) {
        FindViewLazy<TextView>(this, R.id.tvContentTitle)
    } else {
        FindViewLazy<TextView>(view!!, R.id.tvContentTitle)
    }

    override fun layoutId() = R.layout.uc_bind_step_one_container

    override fun setup() {
        hideTitle()
        tvContentTitle?.text = getStringById(R.string.sdk_bind_account_for_email_title)
        if (isRtl) {
            tvContentTitle?.gravity = Gravity.RIGHT
        }
        emailViewModel.emailMobilePageChangeLiveData.observe(
            this
        ) { pageIndex ->
            showPage(pageIndex)
        }
        emailViewModel.scrollerViewLiveData.observe(this) {
            scrollByOffset(it)
        }
        // Both children receive this same Bundle instance, so they share the canChange flag.
        val args = Bundle().apply {
            putBoolean(StringFog.decrypt(""), canChange)
        }
        emailFragment =
            RouteUtil.findOrCreateSubFragmentByTag(this, StringFog.decrypt(""))
        emailFragment?.arguments = args
        mobileFragment =
            RouteUtil.findOrCreateSubFragmentByTag(this, StringFog.decrypt(""))
        mobileFragment?.arguments = args
        // The isAdded checks stop a child found by its tag from being added a second time.
        // commitNow attaches both children synchronously, before showPage looks them up by tag.
        childFragmentManager.beginTransaction().apply {
            emailFragment?.let {
                if (!it.isAdded) {
                    add(R.id.subContainer, it, StringFog.decrypt(""))
                }
            }
            mobileFragment?.let {
                if (!it.isAdded) {
                    add(R.id.subContainer, it, StringFog.decrypt(""))
                }
            }
        }.commitNow()
        showPage(pageIndex, true)
    }

    private fun showPage(pageIndex: Int, isInitShow: Boolean = false) {
        if (isLandscape) {
            closeInput()
            hideTitle()
        }
        when (pageIndex) {
            1 -> {
                showSubFragmentAndHideOthersByTag(
                    StringFog.decrypt(""),
                    StringFog.decrypt("")
                )
                // The report with false is sent only on user-driven switches when switching is
                // allowed. The report with true is sent on every show.
                if (canChange && !isInitShow) {
                    reportViewModel.trackPagePv(false, StringFog.decrypt(""))
                }
                reportViewModel.trackPagePv(true, StringFog.decrypt(""))
            }
            2 -> {
                showSubFragmentAndHideOthersByTag(
                    StringFog.decrypt(""),
                    StringFog.decrypt("")
                )
                if (canChange && !isInitShow) {
                    reportViewModel.trackPagePv(false, StringFog.decrypt(""))
                }
                reportViewModel.trackPagePv(true, StringFog.decrypt(""))
            }
        }
    }

    override fun keyboardVisibleChanged(visible: Boolean) {
        if (mRootView == null) {
            return
        }
        if (visible) {
            // A hidden email child means the mobile child is showing, so only the visible child
            // recomputes its scroll.
            if (emailFragment?.isHidden == true) {
                (mobileFragment as? BindMobileStepOneFragment)?.delayComputeScrollY()
            } else {
                (emailFragment as? BindEmailStepOneFragment)?.delayComputeScrollY()
            }
        } else {
            hideNavigation()
            clearEditTextFocus()
            // When the keyboard closes, the offset resets to zero, which brings the stub view back
            // to the top.
            scrollByOffset(ScrollerViewByOffset(0, dy = 0))
        }
    }

    // 根据偏移量滚动stubView
    private fun scrollByOffset(scrollerViewByOffset: ScrollerViewByOffset) {
        if (finished) {
            return
        }
        val stubView = stubView ?: return
        var scrollY = stubView.scrollY
        // The offset is taken as is when dy is 0 or nothing is scrolled yet; otherwise it is added
        // to the current scroll. For example, scrollY 40 with dy 30 gives 70, while dy -60 gives
        // -20, which clamps to 0.
        val distY = if (scrollerViewByOffset.dy == 0 || scrollY <= 0) {
            scrollerViewByOffset.dy
        } else {
            scrollY + scrollerViewByOffset.dy
        }
        if (distY < 0) {
            scrollY = 0
        } else {
            scrollY = distY
        }
        // The callback refreshes the content title through updateTvContentTitle.
        ScrollerViewHelper.startScrollByY(stubView, scrollY) {
            updateTvContentTitle()
        }
    }

    // 将动画结束回调转发给首个显示的子Fragment
    override fun onAnimationEnd(animation: Animation?) {
        // This uses the start page from the lazy pageIndex, not the parameter of showPage, so the
        // child is chosen by the initial page.
        when(pageIndex) {
            1 -> (emailFragment as? BaseFragment)?.onAnimationEnd(animation)
            else -> (mobileFragment as? BaseFragment)?.onAnimationEnd(animation)
        }
    }
}
