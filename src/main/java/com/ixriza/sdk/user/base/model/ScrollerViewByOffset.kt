package com.ixriza.sdk.user.base.model

/**
 * How far the login page should scroll (e.g. to keep the focused input above the keyboard).
 */
data class ScrollerViewByOffset(val dx: Int, val dy: Int)
