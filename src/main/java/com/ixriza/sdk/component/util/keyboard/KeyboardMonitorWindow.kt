/*
 * Measures the soft keyboard with a transparent popup that is zero pixels wide and as tall as its
 * parent. On each global layout, and on each focus change that involves an EditText, it reads the
 * popup's visible display frame and keeps the largest bottom seen so far. It reports the gap
 * between that largest bottom and the current bottom as the keyboard height. setHeightListener
 * registers both tree observers, stores the listener and posts the showing of the popup.
 * removeListener clears the listener, unregisters both observers and dismisses the popup. The
 * activity is held weakly, so these steps are skipped once it has been collected.
 */
package com.ixriza.sdk.component.util.keyboard

import android.app.Activity
import android.graphics.Color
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
  ViewTreeObserver.OnGlobalLayoutListener, ViewTreeObserver.OnGlobalFocusChangeListener {

  interface HeightListener {

    fun onHeightChanged(height: Int, visibleRect: Rect, isFocusChanged: Boolean)
  }

  /**
   * Largest visible bottom seen so far, used as the bottom when no keyboard is shown; it only ever
   * grows.
   */
  private var heightMax = 0
  private var listener: HeightListener? = null
  private val mActivity: WeakReference<Activity> = WeakReference(activity)
  private val rootView: View = View(activity)

  init {
    contentView = rootView
    setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    width = 0
    height = ViewGroup.LayoutParams.MATCH_PARENT
    // Resize mode plus INPUT_METHOD_NEEDED let the keyboard shrink this popup's window, so its
    // visible frame follows the keyboard.
    softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
    inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
  }

  private fun notifyKeyboardHeightChanged(isFocusChanged: Boolean) {
    val rect = Rect()
    rootView.getWindowVisibleDisplayFrame(rect)
    val visibleBottom = rect.bottom
    if (visibleBottom > heightMax) {
      heightMax = visibleBottom
    }
    // Example: with heightMax 2000 and a visible bottom of 1200, the height is 800; when the
    // bottom returns to 2000, the height is 0.
    val height = heightMax - visibleBottom
    listener?.onHeightChanged(height, rect, isFocusChanged)
  }

  private fun show() {
    if (isShowing) {
      return
    }
    mActivity.get()?.window?.decorView?.let { decorView ->
      decorView.post {
        showAtLocation(decorView, Gravity.NO_GRAVITY, 0, 0)
      }
    }
  }

  override fun onGlobalFocusChanged(oldFocus: View?, newFocus: View?) {
    // Only focus moves into or out of an EditText are reported, flagged as focus-caused.
    if (oldFocus is EditText || newFocus is EditText) {
      notifyKeyboardHeightChanged(true)
    }
  }

  override fun onGlobalLayout() {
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
}
