/*
 * Adapts CustomSnackbar to IToast. The snackbar is built once at construction and may be null when
 * no parent is found, in which case show and cancel do nothing.
 */
package com.ixriza.sdk.component.util.toast.impl

import android.content.Context
import android.view.ViewGroup
import com.ixriza.sdk.component.util.toast.IToast

class SnackbarToast(
  val context: Context,
  val parent: ViewGroup?
) : IToast {

  private var snackbar: CustomSnackbar? = CustomSnackbar.make(
    context,
    parent
  )

  override val msg: String?
    get() = null
  override val isCustomRules: Boolean
    get() = true

  override fun cancelToast() {
    snackbar?.dismiss()
  }

  override fun showToast(msg: String, duration: Int) {
    snackbar?.show(msg, duration)
  }

}
