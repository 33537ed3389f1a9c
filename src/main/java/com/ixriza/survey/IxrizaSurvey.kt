/*
 * Static entry point that forwards native calls to the registered survey service, doing nothing
 * when no service is found.
 */
package com.ixriza.survey

import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.flutter.core.OMTSDKCore

object IxrizaSurvey {

    /**
     * Lazy caches its first result, including null, so a lookup made before registration keeps
     * every later call a no-op.
     */
    private val surveyService by lazy {
        OMTSDKCore.getInstance(IxriZaCore.getApplication())
            .getService("SurveyService") as FLTSDKSurveyService?
    }

    /**
     * 获取当前可填写的问卷列表
     *
     * @param callback 回调方法，返回问卷列表。
     */
    @JvmStatic
    fun querySurveyStatus(callback: (status: Map<String, Any?>) -> Unit) {
        surveyService?.querySurveyStatus(callback)
    }

    /**
     * 打开问卷调查列表页面
     */
    @JvmStatic
    fun showSurveyListView() {
        surveyService?.showSurveyListView()
    }
}
