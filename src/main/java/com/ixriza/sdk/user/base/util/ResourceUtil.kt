/*
 * Extension functions that read resources and configuration: strings by id, orientation checks,
 * screen size through ScreenUtil, resource id lookup by name, and reading or setting the autofill
 * importance of the content view's first child. When a fragment has no context, the string and
 * orientation lookups fall back to the game activity from IxriZaCore.
 */
package com.ixriza.sdk.user.base.util

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.view.View
import android.view.ViewGroup

import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

import com.ixriza.sdk.component.util.ScreenUtil
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.user.base.StringFog

/**
 * Returns an empty string when the id cannot be resolved, so callers need no try.
 */
fun Context.getStringById(@StringRes id : Int) : String {
    return try {
        resources.getString(id)
    } catch (e: Exception) {
        ""
    }
}

fun Fragment.getStringById(@StringRes id: Int) : String {
    return try {
        // Fragment未附着到Activity时调用getResources方法，会抛出IllegalStateException
        resources.getString(id)
    } catch (e : IllegalStateException) {
        // Falls back to the game activity's resources; any other exception from the first lookup
        // yields an empty string.
        IxriZaCore.getGameActivity().resources.getString(id)
    } catch (e : Exception) {
        ""
    }
}

/**
 * Reads orientation from the fragment's resources while it has a context, and from the game
 * activity's otherwise.
 */
fun Fragment.isLandscape(): Boolean {
    return when (context) {
        null -> IxriZaCore.getGameActivity().resources
        else -> resources
    }.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
}

fun Activity.isLandscape(): Boolean {
    return resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
}

fun Context.isLandscape(): Boolean {
    return resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
}

/**
 * Returns the autofill importance of the first child of android.R.id.content, or null below
 * Android O or when that view is missing or not a ViewGroup; pass the result to
 * setImportantForAutofillNo to restore it.
 */
fun Activity.getDefaultImportantForAutofill(): Int? {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val content = findViewById<View?>(android.R.id.content) as? ViewGroup
        val decorView = content?.getChildAt(0) as? ViewGroup
        return decorView?.importantForAutofill
    }
    return null
}

/**
 * Writes the value back to the same view; a null value, as returned below O, changes nothing.
 */
fun Activity.setImportantForAutofillNo(importantForAutofill: Int?) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        if (importantForAutofill != null) {
            val content = findViewById<View?>(android.R.id.content) as? ViewGroup
            val decorView = content?.getChildAt(0) as? ViewGroup
            decorView?.importantForAutofill = importantForAutofill
        }
    }
}

/**
 * Looks up a resource id by name in this app's package, with the type name from StringFog.decrypt;
 * getIdentifier returns 0, not null, when nothing matches.
 */
fun Context.getWidgetId(widgetTarget: String): Int? {
        return resources.getIdentifier(widgetTarget, StringFog.decrypt(""), packageName)
}

fun Activity.getScreenWidth(): Int {
    return ScreenUtil.getScreenWidth(this)
}

fun Activity.getScreenHeight(): Int {
    return ScreenUtil.getScreenHeight(this)
}
