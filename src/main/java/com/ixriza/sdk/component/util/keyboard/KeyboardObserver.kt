/*
 * Keeps a focused EditText above the soft keyboard by scrolling a given root view. observe first
 * checks the requested orientation and stores an optional handler. doObserve then saves the
 * activity's soft input mode, switches it to ADJUST_NOTHING and starts a KeyboardMonitorWindow.
 * Each height report goes to the custom handler, or else to a lazily created default handler. When
 * the root view detaches, the monitor is removed and the saved mode is restored. The default
 * handler scrolls by how far the field's bottom passes the visible bottom, and scrolls back as
 * space returns.
 */
package com.ixriza.sdk.component.util.keyboard

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.ixriza.sdk.component.util.ScreenUtil

class KeyboardObserver {

  /**
   * Holds the activity's soft input mode from before doObserve, written back on detach.
   */
  private var originSoftInputMode: Int = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING

  private var monitorWindow: KeyboardMonitorWindow? = null

  private var keyboardStateChangeHandler: KeyboardStateChangeHandler? = null

  private val defaultKeyboardStateChangeHandler by lazy { DefaultKeyboardStateChangeHandler() }

  /**
   * False only for a portrait request on a landscape screen, or a landscape request on a screen
   * that is not landscape; any other mode value passes. Example: the default landscape mode on a
   * portrait phone returns false, so observe does nothing.
   */
  private fun checkMode(context: Context, mode: Int): Boolean {
    return !(mode == Configuration.ORIENTATION_PORTRAIT && ScreenUtil.isLandscape(context) ||
        mode == Configuration.ORIENTATION_LANDSCAPE && !ScreenUtil.isLandscape(context))
  }

  private fun doObserve(
    activity: Activity,
    rootView: View
  ) {
    rootView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
      override fun onViewAttachedToWindow(v: View) {

      }

      override fun onViewDetachedFromWindow(v: View) {
        monitorWindow?.removeListener()
        activity.window.setSoftInputMode(originSoftInputMode)
      }
    })
    // Must be read before the next line overwrites it, or the restore on detach would reapply
    // ADJUST_NOTHING.
    originSoftInputMode = activity.window.attributes.softInputMode
    // With ADJUST_NOTHING the system neither resizes nor pans the activity, so keeping the field
    // visible is left to the handler's scrolling.
    activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
    monitorWindow =
      KeyboardMonitorWindow(activity).setHeightListener(object : KeyboardMonitorWindow.HeightListener {
        override fun onHeightChanged(height: Int, visibleRect: Rect, isFocusChanged: Boolean) {
          // Only the root view and visible rect are forwarded; the height and the focus flag are
          // dropped.
          if (keyboardStateChangeHandler != null) {
            keyboardStateChangeHandler?.onKeyboardStateChanged(
              rootView,
              visibleRect
            )
          } else {
            defaultKeyboardStateChangeHandler.onKeyboardStateChanged(
              rootView,
              visibleRect
            )
          }
        }
      })
  }

  fun observe(
    fragment: Fragment,
    rootView: View,
    keyboardStateChangeHandler: KeyboardStateChangeHandler? = null,
    mode: Int = Configuration.ORIENTATION_LANDSCAPE
  ) {
    if (!checkMode(rootView.context, mode)) {
      return
    }
    this.keyboardStateChangeHandler = keyboardStateChangeHandler
    // If the fragment has no activity, nothing is observed, but the handler set above stays
    // stored.
    fragment.activity?.run {
      doObserve(this, rootView)
    }
  }

  fun observe(
    host: Activity,
    rootView: View,
    keyboardStateChangeHandler: KeyboardStateChangeHandler? = null,
    mode: Int = Configuration.ORIENTATION_LANDSCAPE
  ) {
    if (!checkMode(rootView.context, mode)) {
      return
    }
    this.keyboardStateChangeHandler = keyboardStateChangeHandler
    doObserve(host, rootView)
  }
  
  class DefaultKeyboardStateChangeHandler : KeyboardStateChangeHandler {

    /**
     * -1 means unset; the bottom from the first valid report becomes the baseline meaning the
     * keyboard is hidden.
     */
    private var visibleBottom: Int = -1

    override fun onKeyboardStateChanged(rootView: View, visibleRect: Rect) {
      if (visibleRect.bottom < 0) {
        return
      }
      if (visibleBottom == -1) {
        visibleBottom = visibleRect.bottom
      }
      val focusView = rootView.findFocus()
      if (focusView is EditText) {
        val location = IntArray(2)
        focusView.getLocationOnScreen(location)
        val yInPx = location[1]
        val focusViewBottom = yInPx + focusView.height
        "$focusView Y:${location[1]} + ${focusView.height} = $focusViewBottom"
        visibleRect.toShortString()
        // Example: a field bottom of 1500 and a visible bottom of 1200 give an offset of 300,
        // which is added to the current scroll.
        if (focusViewBottom > visibleRect.bottom) {
          val offset: Int = (focusViewBottom - visibleRect.bottom)
          if (rootView.scrollY != 0) {
            rootView.scrollY += offset
          } else {
            rootView.scrollY = offset
          }
        } else {
          // Back at the baseline bottom means the keyboard is gone, so the scroll resets fully.
          if (visibleBottom == visibleRect.bottom) {
            rootView.scrollY = 0
          } else {
            if (rootView.scrollY != 0) {
              // Example: scrollY 300, visible bottom 1200 and field bottom 1000 give 300 - 200 =
              // 100; the result is clamped so it never goes below 0.
              rootView.scrollY = (rootView.scrollY - (visibleRect.bottom - focusViewBottom)).coerceAtLeast(0)
            }
          }
        }
      }
    }
  }
}
