/*
 * Keeps a shared copy-on-write list of ScrollInfo entries, one per EditText. registerAutoScroll
 * adds an entry, unRegisterAutoScroll removes it, and resetByDetach hands that entry's scrollView
 * to KeyboardMonitor.reset.
 */
package com.ixriza.sdk.user.base.keyboardmonitor

import android.view.View
import android.widget.EditText
import java.util.concurrent.CopyOnWriteArrayList

// Walks up the parent chain until a view containing targetId is found, else up to the root view
fun View.getParentView(targetId: Int): View {
    // Recursion stops at the first ancestor whose subtree contains targetId, or at a view whose
    // parent is not a View.
    if (findViewById<View>(targetId) == null && parent is View) {
        return (parent as View).getParentView(targetId)
    }
    return this
}

internal val editScrolls = CopyOnWriteArrayList<ScrollInfo>()

internal fun EditText.registerAutoScroll(scrollToView: View, lastVisibleViewOpenedKeyboard: View) {
    // A second registration of the same EditText is ignored, so the first scrollToView stays until
    // unRegisterAutoScroll.
    if (editScrolls.find { it.currentView == this } == null) {
        editScrolls.add(
            ScrollInfo(
                this,
                scrollToView,
                lastVisibleViewOpenedKeyboard
            )
        )
    }
}

internal fun EditText.unRegisterAutoScroll() {
    editScrolls.find { it.currentView == this }?.let {
        editScrolls.remove(it)
    }
}

internal fun EditText.resetByDetach(): EditText {
    // An unregistered field does nothing; the receiver is returned for chaining.
    editScrolls.find { this == it.currentView }?.let {
        KeyboardMonitor.reset(it.scrollView)
    }
    return this
}
