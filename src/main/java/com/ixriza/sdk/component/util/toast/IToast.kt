package com.ixriza.sdk.component.util.toast

/** One way of showing the player a short message (a system toast or a snackbar in a view). */
interface IToast {
    /** The message shown last, when the way keeps it. */
    val msg: String?

    /** Whether the way decides itself how long and where the message shows. */
    val isCustomRules: Boolean

    fun cancelToast()

    fun showToast(msg: String, duration: Int)
}
