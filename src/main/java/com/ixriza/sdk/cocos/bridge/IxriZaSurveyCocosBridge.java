/*
 * Exposes two survey actions to Cocos script: opening the survey list, which sends no reply, and
 * querying survey status, whose result the IxrizaSurvey callback sends back through SDK2Cocos with
 * the original request.
 */
package com.ixriza.sdk.cocos.bridge;

import com.ixriza.sdk.component.util.ExtensionsKt;
import com.ixriza.survey.IxrizaSurvey;

import org.json.JSONObject;

public class IxriZaSurveyCocosBridge {

    //region showSurveyListView
    public static void cocos_showSurveyListView(JSONObject request) {
        ExtensionsKt.tryCatch(() -> {
            IxrizaSurvey.showSurveyListView();
            return null;
        }, (e) -> {
            // Failures go back as a Fail-coded error carrying only the exception message; no
            // request is passed with it.
            IxriZaCocosBridge.SDK2CocosError(IxriZaCocosBridge.BridgeErrorCode.Fail, e.getMessage());
            return null;
        });
    }
    //endregion

    //region querySurveyStatus
    public static void cocos_querySurveyStatus(JSONObject request) {

        ExtensionsKt.tryCatch(() -> {
            IxrizaSurvey.querySurveyStatus((status) -> {
                IxriZaCocosBridge.SDK2Cocos(request, status);
                return null;
            });
            return null;
        }, (e) -> {
            IxriZaCocosBridge.SDK2CocosError(IxriZaCocosBridge.BridgeErrorCode.Fail, e.getMessage());
            return null;
        });

    }
    //endregion
}
