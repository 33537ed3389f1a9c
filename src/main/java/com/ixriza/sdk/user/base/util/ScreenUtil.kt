package com.ixriza.sdk.user.base.util

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.provider.Settings
import android.util.DisplayMetrics

/** Screen figures for the user-center screens (sizes in pixels). */
object ScreenUtil {

    @JvmStatic
    fun getScreenWidth(context: Context?): Int =
        context?.resources?.displayMetrics?.widthPixels ?: 0

    @JvmStatic
    fun getScreenHeight(context: Context?): Int =
        context?.resources?.displayMetrics?.heightPixels ?: 0

    @JvmStatic
    fun isLandscape(context: Context?): Boolean =
        context?.resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE

    /** Whether the system navigates by gestures (navigation mode 2) rather than by a button bar. */
    @JvmStatic
    fun gestureBarMode(context: Context?): Boolean =
        context != null && Settings.Secure.getInt(context.contentResolver, "navigation_mode", 0) == 2

    /** Height of the navigation bar the window shows: the real display less the usable one, on the bar's side. */
    @JvmStatic
    fun getVirtualNavigationBarHeight(activity: Activity?): Int {
        val display = activity?.windowManager?.defaultDisplay ?: return 0
        val real = DisplayMetrics()
        val usable = DisplayMetrics()
        display.getRealMetrics(real)
        display.getMetrics(usable)
        val diff = if (isLandscape(activity)) real.widthPixels - usable.widthPixels
        else real.heightPixels - usable.heightPixels
        return if (diff > 0) diff else 0
    }
}
