/*
 * Keeps input fields on BaseFragment screens of a landscape activity above the soft keyboard by
 * scrolling their container, instead of letting the window resize. injectMonitor registers
 * fragment lifecycle callbacks. When a BaseFragment resumes, initMonitor switches the window to
 * adjust-nothing and attaches a KeyboardMonitorWindow, whose height listener drives keyboardShow
 * or keyboardHide. When no BaseFragment is left, destroyMonitor restores the input mode and clears
 * all state. Every scroll goes through startScrollTo, which stores one shared ObjectAnimator so a
 * later keyboard change can cancel a running scroll, and registered IInputMonitor callbacks hear
 * the keyboard state when a scroll ends.
 */
package com.ixriza.sdk.user.base.keyboardmonitor

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.ixriza.sdk.component.logger.IxriZaLogger
import com.ixriza.sdk.component.util.LogUtil
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.StringFog
import com.ixriza.sdk.user.base.util.ScreenUtil
import com.ixriza.sdk.user.ui.BaseFragment
import java.lang.ref.WeakReference
import java.util.HashMap
import kotlin.math.min

internal object KeyboardMonitor {

    private val TAG = StringFog.decrypt("")

    /**
     * Duration in ms of animated scrolls; scrolls that are not animated use a duration of 0.
     */
    private const val SCROLL_EXECUTE_TIME = 300L

    //注入前窗口的softInputMode，销毁时恢复
    private var oriSoftInputMode = 0

    /**
     * Newest animator started by startScrollTo; cancelWhenRunning only checks this one.
     */
    private var objectAnimator: ObjectAnimator? = null

    private var fragmentLifecycle: FragmentManager.FragmentLifecycleCallbacks? = null

    private var listener: Animator.AnimatorListener? = null

    private var inputMethodMonitorWindow: WeakReference<KeyboardMonitorWindow>? = null

    /**
     * Gap kept between the bottom view and the keyboard top, read from a dimension resource in
     * initMonitor.
     */
    private var buttonKeyboardTopMargin = 0

    private var layoutParams: ViewGroup.MarginLayoutParams? = null

    /**
     * Told true or false after each scroll ends; cleared by destroyMonitor.
     */
    internal val monitors = ArrayList<IInputMonitor>()

    private var heightListener: KeyboardMonitorWindow.HeightListener? = null

    //当前键盘的高度
    internal var keyboardHeight = 0

    /**
     * Stops initMonitor from running twice and makes destroyMonitor a no-op when nothing was set
     * up.
     */
    var isInjected = false

    /**
     * Returns how far to scroll so the view's bottom, plus its vertical margins and
     * buttonKeyboardTopMargin, meets the keyboard top. That top is the screen height minus the
     * passed height. Example: screen 1080 and keyboard 400 give a top of 680; a view at y 600 that
     * is 100 tall with a gap of 20 reaches 720, so dy is 40. A view ending above 680 gives 0.
     */
    private fun computeDy(view: View, visibleHeight: Int): Int {
        val lasPosition = IntArray(2)
        view.getLocationOnScreen(lasPosition)

        val bottomViewHeight: Int
        if (view.layoutParams is ViewGroup.MarginLayoutParams) {
            layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
            bottomViewHeight = view.measuredHeight + layoutParams!!.topMargin + layoutParams!!.bottomMargin
        } else {
            bottomViewHeight = view.measuredHeight
        }
        val diffHeight = ScreenUtil.getScreenHeight(view.context) - visibleHeight
        return if (diffHeight > lasPosition[1] + bottomViewHeight + buttonKeyboardTopMargin) {
            0
        } else (lasPosition[1] + bottomViewHeight + buttonKeyboardTopMargin) - diffHeight
    }

    /**
     * Does nothing unless the activity is landscape and not yet injected. The activity is cast to
     * FragmentActivity, and a null activity registers nothing.
     */
    fun injectMonitor(activity: Activity?) {
        if(!ScreenUtil.isLandscape(activity)){
            LogUtil.e(StringFog.decrypt(""))
            return
        }
        if(isInjected) {
            LogUtil.e(StringFog.decrypt(""))
            return
        }

        activity?.let {
            fragmentLifecycle = object : FragmentManager.FragmentLifecycleCallbacks() {
                // The first BaseFragment that resumes while nothing is injected sets up the
                // monitor.
                override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
                    super.onFragmentResumed(fm, f)
                    if (f is BaseFragment) {
                        if (!isInjected) {
                            initMonitor(activity)
                        }
                    }
                }

                override fun onFragmentStopped(fm: FragmentManager, f: Fragment) {
                    super.onFragmentStopped(fm, f)
                    // With no fragments left, or the activity finishing, it tears down and stops
                    // listening. Otherwise it tears down only when no BaseFragment remains, and
                    // keeps the callbacks so a later BaseFragment can set it up again.
                    if (fm.fragments.isEmpty() || activity.isFinishing) {
                        destroyMonitor(activity)
                        fm.unregisterFragmentLifecycleCallbacks(this)
                    } else {
                        val filter = fm.fragments.filter {
                            it is BaseFragment
                        }
                        if(filter.isEmpty()) {
                            destroyMonitor(activity)
                        }
                    }
                }
            }

            (activity as FragmentActivity).supportFragmentManager.registerFragmentLifecycleCallbacks(
                fragmentLifecycle!!,
                false
            )
        }

    }


    internal fun initMonitor(activity: Activity) {
        LogUtil.d(StringFog.decrypt("") + activity)
        buttonKeyboardTopMargin = activity.resources.getDimension(R.dimen.uc_common_button_keyboard_top_margin).toInt()
        // Saved so destroyMonitor can restore it.
        oriSoftInputMode = activity.window.attributes.softInputMode
        // 键盘弹出时布局不做调整，由滚动自行处理
        activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)

        heightListener = object : KeyboardMonitorWindow.HeightListener {
            override fun onHeightChanged(height: Int, isFloating: Boolean) {
                keyboardHeight = height

                // A keyboard change during a scroll cancels that scroll and tells the monitors
                // whether the keyboard is now up.
                cancelWhenRunning(height > 0)

                if (height > 0) {

                    //只有获得焦点的editView或者已经滚动过，才可自动滚动
                    val filter = editScrolls.filter {
                        // Only entries whose field has focus, or whose container is already
                        // scrolled, take part.
                        it.currentView.hasFocus() || it.scrollView.scrollY != 0
                    }

                    //先找到交换后是否需要重置先
                    val firstOrNull = filter.firstOrNull {
                        it.scrollView.scrollY != 0
                                && !it.currentView.hasFocus()
                    }
                    // When a scrolled container has lost focus, because focus moved to another
                    // field, it snaps back to 0 first. The focused entry then scrolls 100 ms after
                    // that reset ends.
                    if (firstOrNull != null) {
                        reset(firstOrNull.scrollView) {
                            //重置先完成，再处理当前focus的
                            filter.firstOrNull {
                                it.currentView.hasFocus()
                            }?.let { scrollInfo ->
                                scrollInfo.scrollView.postDelayed({
                                    keyboardShow(scrollInfo)
                                }, 100)
                            }
                        }
                    } else {
                        filter.firstOrNull {
                            it.currentView.hasFocus()
                        }?.let { scrollInfo ->
                            keyboardShow(scrollInfo)
                        }
                    }
                } else {
                    // On hide, every scrolled container returns to 0; a floating keyboard hides
                    // without animation.
                    editScrolls.filter {
                        it.scrollView.scrollY != 0
                    }.forEach {
                        keyboardHide(it, !isFloating)
                    }
                }
            }
        }

        // The window is held weakly; destroyMonitor removes its listener only if it is still
        // reachable.
        inputMethodMonitorWindow =
                WeakReference(KeyboardMonitorWindow(activity).setHeightListener(heightListener!!))

        isInjected = true
    }

    /**
     * A second call before the next initMonitor only logs.
     */
    internal fun destroyMonitor(activity: Activity) {
        if(!isInjected) {
            LogUtil.d(StringFog.decrypt(""))
            return
        }
        LogUtil.d(StringFog.decrypt("") + activity)
        activity.window.setSoftInputMode(oriSoftInputMode)
        inputMethodMonitorWindow?.get()?.removeListener()
        inputMethodMonitorWindow = null

        editScrolls.clear()
        monitors.clear()

        isInjected = false
    }

    /**
     * reSet reaches the monitors as isShowing. Nothing is sent if no animator is running.
     */
    internal fun cancelWhenRunning(reSet: Boolean) {
        if (objectAnimator != null && objectAnimator!!.isRunning) {
            LogUtil.e(StringFog.decrypt(""))
            objectAnimator!!.cancel()
            monitors.forEach { input ->
                input.onKeyboardChanged(reSet)
            }
        }
    }

    internal fun keyboardShow(scrollInfo: ScrollInfo) {
        LogUtil.d(StringFog.decrypt(""))
        reportHeight()
        // dy is measured from lastVisibleViewOpenedKeyboard, while the check below uses the
        // focused view's window y.
        val dy = computeDy(scrollInfo.lastVisibleViewOpenedKeyboard, keyboardHeight)

        val currentPosition = IntArray(2)
        scrollInfo.currentView.getLocationInWindow(currentPosition)
        // When dy is larger than the focused field's window y and the scroll view's parent has id
        // llContent, the parent is scrolled instead. The swap is stored in scrollInfo, so later
        // hides and resets also act on the parent.
        if (dy > currentPosition[1]) {
            (scrollInfo.scrollView.parent as View).let {
                if (it.id == R.id.llContent) {
                    scrollInfo.scrollView = it
                }
            }
        }

        startScrollTo(scrollInfo.scrollView, dy) {
            monitors.forEach { input ->
                input.onKeyboardChanged(true)
            }
        }
    }

    /**
     * Scrolls back to 0 and then reports the keyboard as hidden.
     */
    internal fun keyboardHide(scrollInfo: ScrollInfo, isAnimated: Boolean = true) {
        LogUtil.d(StringFog.decrypt(""))
        startScrollTo(scrollInfo.scrollView, 0, isAnimated = isAnimated) {
            monitors.forEach { input ->
                input.onKeyboardChanged(false)
            }
        }
    }

    fun registerWatching(iInputMonitor: IInputMonitor) {
        monitors.add(iInputMonitor)
    }

    fun unRegisterWatching(iInputMonitor: IInputMonitor) {
        monitors.remove(iInputMonitor)
    }

    /**
     * Jumps to 0 at once with a zero-length animation; finish runs when it ends.
     */
    fun reset(scrollView: View, finish: (() -> Unit)? = null) {
        startScrollTo(scrollView, 0, isAnimated = false, onEnd = finish)
    }

    /**
     * Animates an int property of scrollView from its current scrollY to top, then runs onEnd.
     */
    private fun startScrollTo(
        scrollView: View,
        top: Int,
        duration: Long = SCROLL_EXECUTE_TIME,
        isAnimated: Boolean = true,
        onEnd: (() -> Unit)? = null
    ) {
        val startScrollY = scrollView.scrollY
        // Each call builds a new animator and stores it, so cancelWhenRunning only sees the
        // newest.
        objectAnimator =
            ObjectAnimator.ofInt(scrollView, StringFog.decrypt(""), startScrollY, top)
                .setDuration(if (isAnimated) duration else 0)
        listener = object : Animator.AnimatorListener {
            override fun onAnimationStart(p0: Animator) {
            }

            override fun onAnimationEnd(p0: Animator) {
                onEnd?.invoke()
            }

            // A cancel also runs onEnd, so the follow-up work of reset and the monitor notices
            // still happen when a scroll is cut short.
            override fun onAnimationCancel(p0: Animator) {
                onEnd?.invoke()
            }

            override fun onAnimationRepeat(p0: Animator) {
            }
        }
        objectAnimator?.addListener(listener)
        objectAnimator?.start()
    }

    /**
     * Receives the keyboard state after scrolls started by keyboardShow and keyboardHide, and from
     * cancelWhenRunning.
     */
    interface IInputMonitor {
        fun onKeyboardChanged(isShowing: Boolean)
    }

    /**
     * Only in landscape, logs the gesture-bar mode, the shorter screen side and keyboardHeight.
     * Exceptions are caught and logged, so they never stop keyboardShow.
     */
    private fun reportHeight() {
        try {
            val gameActivity = IxriZaCore.getGameActivity()
            if (!ScreenUtil.isLandscape(gameActivity)) {
                return
            }
            val params = HashMap<String, Any>()
            params[StringFog.decrypt("")] = ScreenUtil.gestureBarMode(gameActivity)
            params[StringFog.decrypt("")] =
                min(ScreenUtil.getScreenHeight(gameActivity), ScreenUtil.getScreenWidth(gameActivity))
            params[StringFog.decrypt("")] = keyboardHeight
            IxriZaLogger.logInfo(
                StringFog.decrypt(""),
                StringFog.decrypt(""),
                params,
                null
            )
        } catch (e: Exception) {
            IxriZaLogger.logError(StringFog.decrypt(""), e)
        }
    }
}
