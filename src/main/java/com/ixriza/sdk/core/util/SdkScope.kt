/*
 * Shares one coroutine scope whose dispatcher wraps ThreadPool.newFixedThreadPool with the tag
 * SDKScope and size 3.
 */
package com.ixriza.sdk.core.util

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher

private const val TAG = "SDKScope"

val dispatcher: ExecutorCoroutineDispatcher =
    ThreadPool.newFixedThreadPool(TAG, 3)
        .asCoroutineDispatcher()

/**
 * No Job is given, so CoroutineScope adds one, and cancelling SdkScope cancels every coroutine
 * launched in it.
 */
val SdkScope: CoroutineScope = CoroutineScope(CoroutineName("SDKCoroutine") + dispatcher)
