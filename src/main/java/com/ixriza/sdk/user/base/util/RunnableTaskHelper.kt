/*
 * Holds weak references to Runnables posted through Fragment.postDelayed, so the fragment
 * extensions can cancel them later without the list keeping them alive.
 */
package com.ixriza.sdk.user.base.util

import java.lang.ref.WeakReference

class RunnableTaskHelper {

    companion object {
        const val DELAY_MILLIS_GEN_OFFSETY = 100L
        const val DELAY_MILLIS_REQUEST_FOCUS = 300L
        const val DELAY_MILLIS_SEND_VCCODE = 1000L
        const val DELAY_MILLIS_RESULT_NOTIFY = 800L
    }

    private val runnableList = mutableListOf<WeakReference<Runnable>>()

    fun addRunnable(runnable: Runnable) {
        runnableList.add(WeakReference(runnable))
    }

    /**
     * Returns the live list, not a copy; removeCallback and removeCallbacks change it through this
     * reference.
     */
    fun getRunnables(): MutableList<WeakReference<Runnable>> {
        return runnableList
    }
}
