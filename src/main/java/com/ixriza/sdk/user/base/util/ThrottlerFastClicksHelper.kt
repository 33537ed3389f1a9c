/*
 * Throttles repeated clicks with a single shared tag and timestamp. isEffectiveClick accepts a
 * click when its tag differs from the last accepted tag, or when at least MIN_CLICK_INTERVAL ms
 * have passed since that click, and then makes it the new baseline.
 */
package com.ixriza.sdk.user.base.util

import android.os.SystemClock
import com.ixriza.sdk.user.base.StringFog

/**
 * 防止重复快速点击事件
 */
object ThrottlerFastClicksHelper {
    @JvmField
    val FLAG_PRIVACY_POLICY: String = StringFog.decrypt("")
    @JvmField
    val FLAG_TERMS: String = StringFog.decrypt("")
    @JvmField
    val FLAG_GET_USER_INFO: String = StringFog.decrypt("")
    @JvmField
    val FLAG_CLOSE_SECURITY_PWD: String = StringFog.decrypt("")
    @JvmField
    val FLAG_RESET_PWD: String = StringFog.decrypt("")
    @JvmField
    val FLAG_LOGIN_THIRD: String = StringFog.decrypt("")
    @JvmField
    val FLAG_REGISTER_THIRD: String = StringFog.decrypt("")
    @JvmField
    val FLAG_BIND_THIRD: String = StringFog.decrypt("")
    @JvmField
    val FLAG_OPEN_WEBVIEW: String = StringFog.decrypt("")
    @JvmField
    val FLAG_COMMON: String = StringFog.decrypt("")
    @JvmField
    val FLAG_INHERIT: String = StringFog.decrypt("")

    private const val MIN_CLICK_INTERVAL = 1000
    private var lastClickTime: Long = 0
    private var previousTag = ""//上一次点击的事件，事件不同，则不防重

    /**
     * Uses elapsedRealtime, which keeps counting across wall-clock changes. Example with one tag:
     * a click at 5000 is accepted, a click at 5600 is rejected (600 < 1000), and a click at 6000
     * is accepted, because rejected clicks leave lastClickTime unchanged. A click with another tag
     * is accepted at any moment and restarts the window for every tag.
     */
    fun isEffectiveClick(tag: String): Boolean {
        var flag = false
        val currentTime = SystemClock.elapsedRealtime()
        if (previousTag != tag || currentTime - lastClickTime >= MIN_CLICK_INTERVAL) {
            previousTag = tag
            lastClickTime = currentTime
            flag = true
        }
        return flag
    }
}
