/*
 * Receives event and error reports from Flutter and forwards them to the native logger or to the
 * Kafka reporting provider. The init block binds each Flutter method name to its handler, and each
 * handler reads its fields with safe casts, so missing or mistyped arguments become null instead
 * of throwing. A report is forwarded only when its required fields are present, and every handler
 * returns SUCCESS whether or not anything was sent.
 */
package com.ixriza.sdk.flutter.core.services

import android.content.Context
import android.text.TextUtils
import com.ixriza.sdk.component.logger.IxriZaLogger
import com.ixriza.sdk.core.provider.ReportProvider
import com.ixriza.sdk.flutter.core.FLTCommonResult
import com.ixriza.sdk.flutter.core.FLTSDKService
import com.ixriza.sdk.flutter.core.OMTSDKCore

class FLTSDKEventReportService(applicationContext: Context, sdkCore: OMTSDKCore) : FLTSDKService(applicationContext, sdkCore) {

    override val serviceName: String = "EventReportService"

    private val tag = "FLTSDKEventReportService"

    val eventModule = "notice"

    // region events
    init {
        registerFlutterMethodCalls(
            "reportES" to ::reportES,
            "reportESError" to ::reportESError,
            "reportESFatal" to ::reportESFatal,
            "reportKafka" to ::reportKafka,
        )
    }

    suspend fun reportES(arguments: Map<String, Any?>): FLTCommonResult<*> {
        val eventName = arguments["eventName"] as? String
        val eventModule = arguments["module"] as? String
        val params = arguments["params"] as? Map<String, Any>
        // Needs a non-empty event name and module plus a params map; the module is taken from the
        // arguments, not from the eventModule field, and the last argument passes an empty map.
        if (!TextUtils.isEmpty(eventName) && !TextUtils.isEmpty(eventModule) && params != null) {
            IxriZaLogger.logInfo(eventModule,eventName, params,HashMap<String, Any>())
        }
        return FLTCommonResult.SUCCESS
    }

    suspend fun reportESError(arguments: Map<String, Any?>): FLTCommonResult<*> {
        val module = arguments["module"] as? String
        val error = arguments["error"] as? String
        if (!TextUtils.isEmpty(module) && error != null) {
            // The error text is wrapped in a new Throwable so it can go through logError; an empty
            // error string is still sent, since only null is rejected.
            IxriZaLogger.logError(module, Throwable(error))
        }

        return FLTCommonResult.SUCCESS
    }

    suspend fun reportESFatal(arguments: Map<String, Any?>): FLTCommonResult<*> {
        val type = arguments["type"] as? String
        val result  = arguments["result"] as? String
        val module = arguments["module"] as? String
        val params = arguments["params"] as? Map<*, *>
        if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(result) && !TextUtils.isEmpty(module)) {
            // fatal events are not reported anywhere yet
        }

        return FLTCommonResult.SUCCESS
    }

    suspend fun reportKafka(arguments: Map<String, Any?>): FLTCommonResult<*> {
        val eventName = arguments["eventName"] as? String
        val topic = arguments["topic"] as? String
        val params = arguments["params"] as? Map<String, Any>
        if (!TextUtils.isEmpty(eventName) && !TextUtils.isEmpty(topic) && params != null) {
            // Needs a non-empty topic and event name plus a params map, which are passed unchanged
            // to ReportProvider for Kafka reporting.
            ReportProvider.reportBusinessDataToKafka(topic, eventName, params)
        }

        return FLTCommonResult.SUCCESS
    }
    // endregion
}
