/*
 * Toast subclass that shows an inflated custom layout centered on screen. showToast sets the text
 * and duration and then shows it. msg is always null and isCustomRules is false.
 */
package com.ixriza.sdk.component.util.toast.impl

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import com.ixriza.sdk.component.util.R
import com.ixriza.sdk.component.util.ScreenUtil
import com.ixriza.sdk.component.util.toast.IToast

class SystemToast(context: Context) : Toast(context), IToast {

  private val tvContent: TextView

  override val msg: String?
    get() = null
  override val isCustomRules: Boolean
    get() = false

  init {
    val system = LayoutInflater.from(context).inflate(R.layout.sdk_custom_toast, null)
    tvContent = system.findViewById(R.id.tv_content)
    // Width is capped from the shorter screen side; e.g. 1080 px gives 756 px.
    tvContent.maxWidth = (minOf(ScreenUtil.getScreenHeight(context), ScreenUtil.getScreenWidth(context)) * 0.7f).toInt()
    view = system
    setGravity(Gravity.CENTER, 0, 0)
  }

  override fun cancelToast() {
    cancel()
  }

  override fun showToast(msg: String, duration: Int) {
    tvContent.text = msg
    // Passed to Toast unchanged, unlike the snackbar path, which shifts it by one.
    this.duration = duration
    show()
  }
}
