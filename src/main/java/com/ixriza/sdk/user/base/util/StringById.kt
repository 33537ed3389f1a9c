package com.ixriza.sdk.user.base.util

import android.content.Context
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

// getStringById called with the context or fragment as its first argument (callers inside other receivers' scopes).

fun getStringById(context: Context, @StringRes id: Int): String = context.getStringById(id)

fun getStringById(fragment: Fragment, @StringRes id: Int): String = fragment.getStringById(id)
