package com.ixriza.sdk.component.util.keyboard

import android.graphics.Rect
import android.view.View

/** Told by KeyboardObserver each time the window's visible frame changes (the keyboard opened, closed or resized). */
interface KeyboardStateChangeHandler {
    fun onKeyboardStateChanged(rootView: View, visibleRect: Rect)
}
