/*
 * Detects soft-keyboard height by showing an invisible, zero-width, full-height popup that resizes
 * with the input method, then measuring how far its visible frame shrinks. setHeightListener adds
 * the layout and focus listeners, stores the callback and shows the popup. removeListener undoes
 * all three and dismisses it. Each layout pass or EditText focus change reports the difference to
 * HeightListener.
 */
package com.ixriza.sdk.user.base.keyboardmonitor

import android.app.Activity
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.EditText
import android.widget.PopupWindow
import java.lang.ref.WeakReference

class KeyboardMonitorWindow(activity: Activity) : PopupWindow(activity),
    ViewTreeObserver.OnGlobalLayoutListener,
    ViewTreeObserver.OnGlobalFocusChangeListener {
    private val mActivity: WeakReference<Activity> = WeakReference(activity)
    private val rootView: View
    private var listener: HeightListener? = null
    private var heightMax = 0

    private fun notifyKeyboardHeightChanged(focusChanged: Boolean) {
        val r = Rect()
        rootView.getWindowVisibleDisplayFrame(r)
        // The first nonzero bottom becomes the fixed reference. For example, a first bottom of
        // 2000 and a later 1200 with the keyboard open reports 800.
        if (heightMax == 0 && r.bottom > heightMax) {
            heightMax = r.bottom
        }
        val diffHeight = heightMax - r.bottom
        listener?.onHeightChanged(diffHeight, focusChanged)
    }

    private fun show() {
        if (!isShowing) {
            val decor = mActivity.get()?.window?.decorView
            // Showing is posted to the decor view rather than done at once; nothing is shown if
            // the activity is gone.
            decor?.post {
                showAtLocation(decor, Gravity.NO_GRAVITY, 0, 0)
            }
        }
    }

    override fun onGlobalFocusChanged(oldFocus: View?, newFocus: View?) {
        // Only focus moves into or out of an EditText are reported, flagged true to tell them
        // apart from layout passes.
        if (oldFocus is EditText || newFocus is EditText) notifyKeyboardHeightChanged(true)
    }

    override
    fun onGlobalLayout() {
        notifyKeyboardHeightChanged(false)
    }

    fun removeListener() {
        listener = null
        rootView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        mActivity.get()?.window?.decorView?.viewTreeObserver?.removeOnGlobalFocusChangeListener(this)
        dismiss()
    }

    fun setHeightListener(listener: HeightListener?): KeyboardMonitorWindow {
        rootView.viewTreeObserver.addOnGlobalLayoutListener(this)
        mActivity.get()?.window?.decorView?.viewTreeObserver?.addOnGlobalFocusChangeListener(this)
        this.listener = listener
        show()
        return this
    }

    init {
        rootView = View(activity)
        contentView = rootView
        setBackgroundDrawable(ColorDrawable(0))
        width = 0
        height = ViewGroup.LayoutParams.MATCH_PARENT
        // With ADJUST_RESIZE and INPUT_METHOD_NEEDED, the popup window shrinks when the keyboard
        // opens, which the layout listener measures.
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        inputMethodMode = INPUT_METHOD_NEEDED
    }

    interface HeightListener {
        /**
         * 软键盘打开/关闭
         * @param keyboardHeight 可见区域相对首次测量高度的减少量
         * @param focusChanged 焦点改变调用
         */
        fun onHeightChanged(keyboardHeight: Int, focusChanged: Boolean)
    }
}
