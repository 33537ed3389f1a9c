/*
 * Small helpers: dropping null or empty strings from a list, a click debounce, and try/catch
 * wrappers. Each wrapper runs a block, calls the optional onError, then reports the stack trace
 * through reportException, adding a finally callback or a nullable return value.
 */
package com.ixriza.sdk.core.util

import android.util.Log
import android.view.View
import com.ixriza.sdk.component.logger.IxriZaLogger

/**
 * 过滤list为空或者null的item
 */
fun List<String>?.filterNotNullOrEmpty(): List<String> {
    return this?.filter { !it.isNullOrEmpty() } ?: emptyList()
}

/**
 * 异常上报
 * @param module String
 * @param e Throwable
 */
fun reportException(module: String, e: Throwable) {
    val map = hashMapOf<String, String>().apply {
        this["where"] = module
        this["exception"] = Log.getStackTraceString(e)
    }
    IxriZaLogger.logInfo("common", "Exception", map)
}

private var lastClickTime: Long = 0
/**
 * lastClickTime is one file-level value, so a click on any debounced view also blocks clicks on
 * every other debounced view within the delay.
 */
fun View.setDebouncedOnClickListener(delayTime: Long = 800, event: () -> Unit) {
    setOnClickListener {
        val currentTime = System.currentTimeMillis()
        // With the 800 ms default, a click at 1000 after an accepted one at 500 is dropped, and
        // lastClickTime stays 500.
        if (currentTime - lastClickTime > delayTime) {
            event.invoke()
            lastClickTime = currentTime
        }
    }
}


/**
 * 执行business，捕获并上报异常
 * @param business Function0<Unit>
 * @param onError Function1<Throwable, Unit>
 */
fun tryCatch(business: () -> Unit, onError: ((Throwable) -> Unit)? = null) {
    try {
        business.invoke()
    } catch (e: Throwable) {
        onError?.invoke(e)

        // The reported module is the runtime class name of the business lambda, and onError runs
        // before the report.
        val module = business::class.java.name
        reportException(module, e)
    }
}

fun tryCatchFinally(
    business: () -> Unit,
    onError: ((Throwable) -> Unit)? = null,
    onFinally: (() -> Unit)? = null
) {
    try {
        business.invoke()
    } catch (e: Throwable) {
        onError?.invoke(e)

        val module = business::class.java.name
        reportException(module, e)
    } finally {
        onFinally?.invoke()
    }
}

fun <T> tryCatchWithReturn(
    business: () -> T,
    onError: ((Throwable) -> Unit)? = null
): T? {
    return try {
        business.invoke()
    } catch (e: Throwable) {
        onError?.invoke(e)

        val module = business::class.java.name

        reportException(module, e)
        // A caught failure returns null, which looks the same as a block that returned null.
        null
    }
}
