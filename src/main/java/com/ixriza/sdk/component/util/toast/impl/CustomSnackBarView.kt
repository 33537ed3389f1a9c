/*
 * Content view for CustomSnackbar: inflates the toast layout, centers it horizontally and limits
 * its text view from the screen size. Its content animation callbacks are empty.
 */
package com.ixriza.sdk.component.util.toast.impl

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.material.snackbar.ContentViewCallback
import com.ixriza.sdk.component.util.R
import com.ixriza.sdk.component.util.ScreenUtil
import kotlin.math.roundToInt

class CustomSnackBarView(context: Context) : FrameLayout(context), ContentViewCallback {

  private val screenWidth: Int by lazy { ScreenUtil.getScreenWidth(context) }
  private val screenHeight: Int by lazy { ScreenUtil.getScreenHeight(context) }

  init {
    val content = LayoutInflater.from(context).inflate(
      R.layout.sdk_snackbar_toast,
      null
    )
    val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    params.gravity = Gravity.CENTER_HORIZONTAL
    addView(content, params)
    content?.run {
      findViewById<TextView?>(R.id.tv_content)?.run {
        // Landscape caps the text at half the width and half the height; portrait allows 85% of
        // the width, e.g. 1080 px gives 918 px.
        if (ScreenUtil.isLandscape(context)) {
          maxWidth = screenWidth / 2
          maxHeight = screenHeight / 2
        } else {
          maxWidth = (screenWidth * 0.85).roundToInt()
          maxHeight = screenHeight / 2
        }
        // Line cap derived from the height cap, e.g. maxHeight 1200 with lineHeight 60 allows 20
        // lines.
        maxLines = maxHeight / lineHeight
        gravity = Gravity.CENTER
      }
    }
  }

  override fun animateContentIn(delay: Int, duration: Int) {
    
  }

  override fun animateContentOut(delay: Int, duration: Int) {
    
  }

}
