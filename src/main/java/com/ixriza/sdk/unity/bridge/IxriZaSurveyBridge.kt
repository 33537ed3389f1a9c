/*
 * Exposes survey features to Unity. The status query answers asynchronously by passing the status
 * map under code 4100, while both methods return null immediately.
 */
package com.ixriza.sdk.unity.bridge

import com.ixriza.survey.IxrizaSurvey

class IxriZaSurveyBridge {

    private val surveyStatuscallbackCode = 4100

    fun u3d_querySurveyStatus(): Any? {
        IxrizaSurvey.querySurveyStatus { statusMap ->
            OneMTSDKUnityBridge.nativeCallbackUnity(surveyStatuscallbackCode, statusMap)
        }
        return null
    }

    fun u3d_showSurveyListView(): Any? {
        IxrizaSurvey.showSurveyListView()
        return null
    }
}
