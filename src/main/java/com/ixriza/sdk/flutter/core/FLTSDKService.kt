package com.ixriza.sdk.flutter.core

import android.content.Context
import com.ixriza.sdk.component.permission.OnPermissionResultListener
import io.flutter.plugin.common.MethodChannel
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * A native service Dart calls by its serviceName: each registered method takes the call's
 * arguments and answers an FLTCommonResult; notifyEvent sends the service's events to Dart.
 */
abstract class FLTSDKService(
    val applicationContext: Context,
    val sdkCore: OMTSDKCore,
) {
    abstract val serviceName: String

    private val methodCalls = HashMap<String, suspend (Map<String, Any?>) -> FLTCommonResult<*>>()

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    fun registerFlutterMethodCalls(vararg calls: Pair<String, suspend (Map<String, Any?>) -> FLTCommonResult<*>>) {
        methodCalls.putAll(calls)
    }

    /**
     * Runs the method on the main thread and answers its result; an exception out of it is
     * answered as a failure. False when the service has no such method.
     */
    fun onMethodCall(method: String, arguments: Map<String, Any?>?, result: SafeResult): Boolean {
        val call = methodCalls[method] ?: return false
        scope.launch {
            val answer = try {
                call(arguments ?: emptyMap())
            } catch (e: Exception) {
                FLTCommonResult.failure<Any>(e)
            }
            result.success(answer.toMap())
        }
        return true
    }

    fun notifyEvent(name: String, arguments: Map<String, Any?>, result: MethodChannel.Result? = null) {
        sdkCore.notifyEvent(serviceName, name, arguments, result)
    }

    /** A permission request's answer resumes the call: granted or not. */
    fun requestPermissionCallback(cont: Continuation<FLTCommonResult<Boolean>>) =
        object : OnPermissionResultListener {
            override fun onGranted() {
                cont.resume(FLTCommonResult(FLTCommonResult.CODE_SUCCESS, true))
            }

            override fun onDenied(deniedPermissions: List<String>) {
                cont.resume(FLTCommonResult(FLTCommonResult.CODE_SUCCESS, false))
            }
        }
}
