package com.ixriza.sdk.user.base.util

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.provider.Settings
import android.view.WindowManager
import kotlin.math.max

/** Screen facts the user-center screens lay out by. */
object ScreenUtil {

    fun isLandscape(context: Context?): Boolean =
        context?.resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE

    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    /** The height (in landscape: the width) the navigation bar takes from the display, 0 when it shows none. */
    @Suppress("DEPRECATION")
    fun getVirtualNavigationBarHeight(activity: Activity?): Int {
        val display = (activity?.getSystemService(Context.WINDOW_SERVICE) as? WindowManager)?.defaultDisplay
            ?: return 0
        val real = Point()
        val usable = Point()
        display.getRealSize(real)
        display.getSize(usable)
        return max(real.x - usable.x, real.y - usable.y).coerceAtLeast(0)
    }

    /** Whether the system navigates by gestures (navigation mode 2) rather than by buttons. */
    fun gestureBarMode(activity: Activity?): Boolean {
        val resolver = activity?.contentResolver ?: return false
        return Settings.Secure.getInt(resolver, "navigation_mode", 0) == 2
    }
}
