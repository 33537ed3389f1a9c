/*
 * Bridges native Android code and Flutter for the survey feature: native callers send events to
 * Flutter through notifyEvent, and Flutter calls back into the two handlers registered in init.
 * querySurveyStatus stores its callback in surveyStatusCallback, and surveyListStatusUpdated later
 * pushes status maps to that same callback, so pushes are dropped until querySurveyStatus has run
 * once.
 */
package com.ixriza.survey

import android.content.Context
import com.ixriza.sdk.component.util.LogUtil
import com.ixriza.sdk.entry.IxriZaSupport
import com.ixriza.sdk.flutter.core.FLTCommonResult
import com.ixriza.sdk.flutter.core.FLTSDKService
import com.ixriza.sdk.flutter.core.OMTSDKCore
import io.flutter.plugin.common.MethodChannel
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class FLTSDKSurveyService(applicationContext: Context, sdkCore: OMTSDKCore) :
    FLTSDKService(applicationContext, sdkCore) {
    override val serviceName: String
        get() = "SurveyService"

    /**
     * Only one callback is kept, and each querySurveyStatus call replaces the previous one.
     */
    private var surveyStatusCallback: ((status: Map<String, Any?>) -> Unit)? = null

    init {
        // 初始化绑定 Flutter 发送消息到 Android 端方法的Map
        registerFlutterMethodCalls(
            "surveyListStatusUpdated" to ::surveyListStatusUpdated,
            "openH5Page" to ::openH5Page
        )
    }

    // native -> flutter, 订阅/查询问卷列表状态
    fun querySurveyStatus(callback: (status: Map<String, Any?>) -> Unit) {
        // Stored before the event is sent, so the callback can run twice: once with the direct
        // reply and again for each later push.
        this.surveyStatusCallback = callback
        notifyEvent("querySurveyStatus", emptyMap(), object : MethodChannel.Result {
            override fun notImplemented() {
                LogUtil.e("notImplemented")
            }

            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                LogUtil.e("error")
            }

            override fun success(result: Any?) {
                LogUtil.e("success:"+result)
                // A reply that is not a map is only logged, and the callback is not called; for
                // example, {"a":1, 2:"b"} reaches the callback as {"a":1}.
                if (result is Map<*, *>) {
                    // Only entries with String keys are passed on
                    callback(result.filterKeys { it is String }.mapKeys { it.key as String })
                } else {
                    LogUtil.e("Unexpected result type: ${result?.javaClass}")
                }
            }
        })
    }

    // flutter -> native，更新问卷列表状态
    private suspend fun surveyListStatusUpdated(arguments: Map<String, Any?>): FLTCommonResult<Void> {
        val data = arguments["data"] as? Map<String, Any?>
        if (data != null) {
            surveyStatusCallback?.invoke(data)
        } else {
            LogUtil.e("Data is null or not a valid map")
        }
        // SUCCESS is returned even when "data" was missing or no callback was registered.
        return FLTCommonResult.SUCCESS
    }

    // flutter -> native，打开H5页面
    private suspend fun openH5Page(arguments: Map<String, Any?>): FLTCommonResult<Void> {
        // Suspends until the questionnaire view's completion lambda runs; a missing or non-String
        // url resumes at once with FAILURE.
        return suspendCoroutine { continuation ->
            try {
                (arguments["url"] as? String)?.let {
                    IxriZaSupport.showQuestionnaireView(
                        sdkCore.activity, it
                    ) { continuation.resume(FLTCommonResult.SUCCESS) }
                } ?: continuation.resume(FLTCommonResult.FAILURE)
            } catch (e: Exception) {
                // Only exceptions thrown synchronously while opening the view are caught here.
                continuation.resume(FLTCommonResult.failure(e))
            }
        }
    }

    // native -> flutter，展示问卷列表页
    fun showSurveyListView() {
        // No result handler is passed, so Flutter's reply is not observed.
        notifyEvent("showSurveyListView", emptyMap())
    }
}
