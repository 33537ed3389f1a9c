/*
 * Keeps an input visible above the soft keyboard by scrolling a host view. Callers set scrollView,
 * activity, lastEditText and lastVisibleViewOpenedKeyboard, then report keyboard changes to
 * keyboardVisibleChanged and focus changes to focusChanged. The stored keyboardVisible flag lets a
 * later focus event act on a keyboard that is already open. In portrait it animates scrollY so the
 * marked view clears the keyboard, and returns to 0 on hide. In landscape it jumps the view so the
 * focused EditText sits above the keyboard.
 */
package com.ixriza.sdk.user.base

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.graphics.Rect
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.EditText

import com.ixriza.sdk.component.util.LogUtil
import com.ixriza.sdk.user.base.util.ScreenUtil

import kotlin.jvm.JvmStatic

class ScrollerViewHelper {

    interface ScrollerAnimatorListener {
        fun onAnimationStart()
        fun onAnimationEnd()
    }

    private val handler: Handler = Handler(Looper.getMainLooper())

    var scrollView: View? = null
    var lastVisibleViewOpenedKeyboard: View? = null
    var activity: Activity? = null
    var lastEditText: View? = null

    companion object {
        @JvmStatic
        var buttonKeyboardTopMargin = 0

        @JvmStatic
        fun computeOpenedKeyboardScrollY(activity: Activity?, scrollView: View?, buttonView: View?) : Int? {
            if (scrollView == null) {
                return null
            }

            if (buttonView == null) {
                return null
            }

            return try {
                val r = Rect()
                scrollView.getWindowVisibleDisplayFrame(r)

                val buttonPositionOnScreen = IntArray(2)
                buttonView.getLocationOnScreen(buttonPositionOnScreen)
                val buttonHeight = buttonView.measuredHeight
                buttonPositionOnScreen[1] + buttonHeight + ScrollerViewHelper.buttonKeyboardTopMargin - r.bottom
            } catch (e: Exception) {
                LogUtil.e(Log.getStackTraceString(e))
                null
            }
        }

        /**
         * view滚动到某个位置
         * @param view 指定滚动的控件
         * @param toScrollY 滚动到的指定位置
         * @param duration 滚动的持续时间
         * @param listener 动画监听
         * @param animators 触发滚动时跟随其它值变化的动画集合
         * @param function 动画结束时执行的事件
         */
        @JvmStatic
        fun startScrollByY(
            view: View,
            toScrollY: Int,
            duration: Long = 300L,
            listener: ScrollerAnimatorListener? = null,
            vararg animators: ObjectAnimator,
            function: (() -> Unit)? = null
        ) {
            // Starts from the current position, so a repeated call mid-scroll continues from
            // wherever the view is.
            val currentScrollY = view.scrollY
            val animator = ObjectAnimator.ofInt(view, StringFog.decrypt(""), currentScrollY, toScrollY)
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    listener?.onAnimationStart()
                }

                override fun onAnimationEnd(animation: Animator) {
                    listener?.onAnimationEnd()
                    function?.invoke()
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            // AnimatorSet's duration overrides each child's, so the extra animators run in step
            // with the scroll.
            if (animators.isNotEmpty()) {
                val setAnim = AnimatorSet()
                setAnim.playTogether(animator, *animators)
                setAnim.duration = duration
                setAnim.start()
            } else {
                animator.duration = duration
                animator.start()
            }
        }
    }

    /**
     * 当输入框失去焦点时，滚动恢复到某个位置
     */
    private fun resetScrollWhenKeyBoardHide(function: (() -> Unit)?) {
        val scrollView = scrollView?: return
        // Landscape uses the instant root scroll instead, so this reset skips it.
        if (ScreenUtil.isLandscape(scrollView.context)) {
            return
        }
        startScrollByY(scrollView, 0, 300L, function = function)
    }

    /**
     * 当输入框获得焦点并且键盘弹出时，滚动到展示键盘与展示内容之间差值GAP
     */
    private fun scrollInnerViewWhenKeyBoardShow(function: (() -> Unit)?) {
        val activity = activity?: return
        val scrollView = scrollView?: return
        if (ScreenUtil.isLandscape(activity)) {
            return
        }
        // Only the tracked field counts; focus on any other view leaves the scroll alone.
        if (lastEditText != activity.currentFocus) {
            return
        }

        // Measures 100 ms later and rereads scrollView, so clearing it in the meantime cancels the
        // scroll.
        handler.postDelayed({
            val scrollView = this.scrollView ?: return@postDelayed
            val gap = computeOpenedKeyboardScrollY(this.activity, scrollView, lastVisibleViewOpenedKeyboard) ?: 0
            // A gap of zero or less, or a failed measure, means the view already clears the
            // keyboard.
            if (gap > 0) {
                startScrollByY(scrollView, gap, function = function)
            }
        }, 100L)
    }

    /**
     * 适配横屏全面屏输入框键盘遮挡问题
     * 让布局上移，使获得焦点的输入框处于键盘之上
     */
    private fun scrollRootViewWhenKeyBoardShow(function: (() -> Unit)?) {
        val scrollView = scrollView ?: return
        if (!ScreenUtil.isLandscape(scrollView.context)) {
            return
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return
        }
        try {
            val focusView = scrollView.findFocus()
            if (focusView !is EditText) {
                return
            }
            val r = Rect()
            scrollView.getWindowVisibleDisplayFrame(r)
            val location = IntArray(2)
            focusView.getLocationInWindow(location)
            val focusViewHeight = focusView.height
            // Adding scrollY turns the overlap into an absolute target for scrollTo. For example,
            // a field at 900 with height 80, a frame bottom of 800 and scrollY 50 give 230; adding
            // half the height then makes 270.
            var offset = location[1] + focusViewHeight - r.bottom + scrollView.scrollY
            offset = if (ScreenUtil.isLandscape(scrollView.context)) {
                //横屏情况下不计入虚拟导航栏高度
                offset + focusViewHeight/2
            } else  {
                offset + focusViewHeight / 2 + ScreenUtil.getVirtualNavigationBarHeight(activity)
            }
            // Jumps without animation; function runs only when a scroll actually happened.
            if (offset > 0) {
                scrollView.scrollTo(0, offset)
                function?.invoke()
            }
        } catch (e: Exception) {
            LogUtil.e(StringFog.decrypt("") + e)
        }
    }

    /**
     * In landscape, any view gaining focus while the keyboard is open moves the root view. In
     * portrait only lastEditText matters: gaining focus scrolls if the keyboard is open, and
     * losing focus resets whatever the keyboard state.
     */
    fun focusChanged(view: View, hasFocus: Boolean, function: (() -> Unit)?) {
        val activity = this.activity?: return
        if (ScreenUtil.isLandscape(activity)) {
            if (hasFocus && keyboardVisible) {
                scrollRootViewWhenKeyBoardShow(function)
            }
        } else {
            if (lastEditText == view) {
                if (hasFocus) {
                    if (keyboardVisible) {
                        scrollInnerViewWhenKeyBoardShow(function)
                    }
                } else {
                    resetScrollWhenKeyBoardHide(function)
                }
            }
        }

    }

    /**
     * Starts false, so focus gains before the first keyboard report never scroll.
     */
    private var keyboardVisible = false
    /**
     * The flag is stored before the null check, so it stays current even when no scrollView is
     * set.
     */
    fun keyboardVisibleChanged(visible: Boolean, function: (() -> Unit)?) {
        keyboardVisible = visible
        scrollView?.let {
            if (visible) {
                if (ScreenUtil.isLandscape(it.context)) {
                    scrollRootViewWhenKeyBoardShow(function)
                } else {
                    scrollInnerViewWhenKeyBoardShow(function)
                }
            } else {
                resetScrollWhenKeyBoardHide(function)
            }
        }
    }
}
