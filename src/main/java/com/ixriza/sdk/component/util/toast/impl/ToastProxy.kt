/*
 * Chooses once, at construction, between a system toast and a snackbar toast. It forwards show and
 * cancel to that choice and remembers the last requested message.
 */
package com.ixriza.sdk.component.util.toast.impl

import android.content.Context
import android.os.Build
import android.view.ViewGroup
import androidx.core.app.NotificationManagerCompat
import com.ixriza.sdk.component.util.toast.IToast

class ToastProxy(
  val context: Context,
  val parent: ViewGroup?
) : IToast {

  /**
   * The system toast is used only without a parent, and only on API 29+ or with notifications
   * enabled. For example, no parent on API 28 with notifications off gives SnackbarToast.
   */
  private var toast: IToast? = if (parent == null && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || context.isNotificationEnabled())) {
    SystemToast(context)
  } else {
    SnackbarToast(context, parent)
  }

  private var currentMsg: String? = null

  private fun Context.isNotificationEnabled(): Boolean {
    return NotificationManagerCompat.from(applicationContext).areNotificationsEnabled()
  }
  
  override val msg: String?
    get() = currentMsg
  override val isCustomRules: Boolean
    get() = toast?.isCustomRules == true

  override fun cancelToast() {
    toast?.cancelToast()
  }

  override fun showToast(msg: String, duration: Int) {
    // Recorded before delegating, so msg reflects the request even when the snackbar could not be
    // created.
    currentMsg = msg
    toast?.showToast(msg, duration)
  }
}
