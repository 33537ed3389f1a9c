package com.ixriza.sdk.component.util

import android.content.ContentResolver
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import com.ixriza.sdk.core.util.reportException
import com.ixriza.sdk.core.util.setDebouncedOnClickListener as coreDebouncedOnClickListener

/**
 * Runs business; a throw goes to onError and is reported with the business's class as module.
 */
fun tryCatch(business: () -> Unit, onError: ((Throwable) -> Unit)? = null) =
    com.ixriza.sdk.core.util.tryCatch(business, onError)

/** tryCatch { ... } with the business alone as the trailing lambda. */
fun tryCatch(business: () -> Unit) = tryCatch(business, null)

fun tryCatchFinally(business: () -> Unit, onError: ((Throwable) -> Unit)? = null, onFinally: (() -> Unit)? = null) =
    com.ixriza.sdk.core.util.tryCatchFinally(business, onError, onFinally)

fun <T> tryCatchWithReturn(business: () -> T, onError: ((Throwable) -> Unit)? = null): T? =
    com.ixriza.sdk.core.util.tryCatchWithReturn(business, onError)

/** tryCatchWithReturn { ... } with the business alone as the trailing lambda. */
fun <T> tryCatchWithReturn(business: () -> T): T? = tryCatchWithReturn(business, null)

/** Like tryCatchWithReturn, with finally run after the task either way. */
fun <T> tryCatchFinallyWithReturn(task: () -> T, onError: ((Throwable) -> Unit)? = null, finally: (() -> Unit)? = null): T? {
    return try {
        task.invoke()
    } catch (e: Throwable) {
        onError?.invoke(e)
        reportException(task::class.java.name, e)
        null
    } finally {
        finally?.invoke()
    }
}

fun View.setDebouncedOnClickListener(delayTime: Long = 800, event: () -> Unit) =
    coreDebouncedOnClickListener(delayTime, event)

/** The file path of a content or file URI, or null when the media store has none. */
fun Uri.toFilePath(resolver: ContentResolver): String? {
    if (ContentResolver.SCHEME_FILE == scheme) {
        return path
    }
    return resolver.query(this, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use { cursor ->
        if (cursor.moveToFirst()) cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)) else null
    }
}
