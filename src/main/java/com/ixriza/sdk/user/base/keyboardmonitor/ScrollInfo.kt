/*
 * Holds one registered field with its scroll target and keyboard-opening view.
 */
package com.ixriza.sdk.user.base.keyboardmonitor

import android.view.View

data class ScrollInfo(
    val currentView: View,
    var scrollView: View,
    val lastVisibleViewOpenedKeyboard: View
)
