/*
 * Snackbar built on BaseTransientBottomBar, which uses CustomSnackBarView as both its content and
 * its animation callback. make picks a parent view, wraps the context in an AppCompat theme and
 * selects fade animation. It returns null when no parent can be found. show writes the message
 * into the content's text view, converts the duration and displays the bar.
 */
package com.ixriza.sdk.component.util.toast.impl

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.ixriza.sdk.component.util.AppUtil
import com.ixriza.sdk.component.util.R

class CustomSnackbar(
  context: Context,
  parent: ViewGroup,
  val content: CustomSnackBarView
) : BaseTransientBottomBar<CustomSnackbar>(context, parent, content, content) {

  /**
   * Centers the bar in its parent when it has FrameLayout params, and clears the default
   * background so only the content shows.
   */
  init {
    (view.layoutParams as? FrameLayout.LayoutParams)?.gravity = Gravity.CENTER
    view.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
  }

  fun show(msg: String, duration: Int) {
    content.findViewById<TextView>(R.id.tv_content)?.run {
      text = msg
    }
    // Shifts by one so Toast.LENGTH_SHORT (0) and LENGTH_LONG (1) become
    // BaseTransientBottomBar.LENGTH_SHORT (-1) and LENGTH_LONG (0).
    setDuration(duration - 1)
    show()
  }
  
  companion object {
    
    
    fun make(context: Context, parent: ViewGroup?): CustomSnackbar? {
      // Falls back from the given parent to the activity's decor view when the context is an
      // Activity, and otherwise to the top activity's decor view.
      val parent = parent
        ?: if (context is Activity) context.window?.decorView as ViewGroup? else AppUtil.getTopActivity()?.window?.decorView as ViewGroup?// 1.获取根View
      return parent?.let {
        CustomSnackbar(
          ContextThemeWrapper(context, R.style.Theme_AppCompat),
          it,
          CustomSnackBarView(
            context
          )
        ).setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_FADE)
      }
    }
    
  }
  
}
