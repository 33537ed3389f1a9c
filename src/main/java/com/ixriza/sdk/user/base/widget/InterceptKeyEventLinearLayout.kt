/*
 * Catches the back key before any child view sees it while a listener is set; with none set, key
 * events dispatch as usual.
 */
package com.ixriza.sdk.user.base.widget

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.widget.LinearLayout

/** A screen's root layout that hands the back key (on release) to the listener set with OnKeyBackListener. */
class InterceptKeyEventLinearLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private var onKeyBack: (() -> Unit)? = null

    @Suppress("FunctionName")
    fun OnKeyBackListener(listener: () -> Unit) {
        onKeyBack = listener
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val listener = onKeyBack
        // Both the press and the release are consumed, so no child also acts on back; only the
        // release calls the listener.
        if (listener != null && event.keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.action == KeyEvent.ACTION_UP) listener()
            return true
        }
        return super.dispatchKeyEvent(event)
    }
}
