package com.ixriza.sdk.user.base.util

import android.view.View
import android.view.ViewTreeObserver
import com.ixriza.sdk.user.base.widget.BaseInputView

/**
 * Follows focus across a screen's view tree: the input box gaining focus shows its focused frame, the one
 * losing it its normal frame (a box marked as holding wrong text keeps its error frame).
 */
class InputBoxViewStatusHelper {

    private val listener = ViewTreeObserver.OnGlobalFocusChangeListener { oldFocus, newFocus ->
        inputBoxOf(oldFocus)?.let { if (!it.isErrorFormatted()) it.changeBoxFrameResource(false) }
        inputBoxOf(newFocus)?.let { if (!it.isErrorFormatted()) it.changeBoxFrameResource(true) }
    }

    fun registerGlobalFocusChange(view: View?) {
        view?.viewTreeObserver?.apply {
            removeOnGlobalFocusChangeListener(listener)
            addOnGlobalFocusChangeListener(listener)
        }
    }

    fun removeGlobalFocusChange(view: View?) {
        view?.viewTreeObserver?.removeOnGlobalFocusChangeListener(listener)
    }

    private fun inputBoxOf(view: View?): BaseInputView? {
        var current: Any? = view
        while (current is View) {
            if (current is BaseInputView) return current
            current = current.parent
        }
        return null
    }
}
