/*
 * Maps Cocos script calls to IxriZaReport analytics and ad-strategy calls. Handlers that need
 * arguments read them from method_params through getRequestParams and take fields with optString,
 * so a missing field becomes an empty string instead of an exception. Maps and lists arrive as
 * JSON strings inside the params and are decoded with Gson into the types IxriZaReport takes. Only
 * the ad-strategy call answers through SDK2Cocos; any exception goes to the script's error event
 * as Fail.
 */
package com.ixriza.sdk.cocos.bridge;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixriza.sdk.callback.report.OnAdvertisingStrategyListener;
import com.ixriza.sdk.component.util.ExtensionsKt;
import com.ixriza.sdk.core.util.GsonUtil;
import com.ixriza.sdk.entry.IxriZaReport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class IxriZaEventCocosBridge {
    /**
     * Expects params such as {"eventName":"x","eventParams":"{\"k\":1}"}; eventParams is itself a
     * JSON string decoded into a map with Object values, where Gson turns a number such as 1 into
     * the Double 1.0.
     */
    public static void cocos_OMTReportClient(JSONObject original) {
        ExtensionsKt.tryCatch(() -> {
            JSONObject params = IxriZaCocosBridge.getRequestParams(original);
            IxriZaReport.logClient(params.optString("eventName"), new Gson().fromJson(params.optString("eventParams"), new TypeToken<HashMap<String, Object>>() {
            }.getType()));
            return null;
        }, e -> {
            // Parse failures in getRequestParams do not reach here: that method reports
            // OriginalJsonNoMap itself and returns an empty object.
            IxriZaCocosBridge.SDK2CocosError(IxriZaCocosBridge.BridgeErrorCode.Fail, e.getMessage());
            return null;
        });
    }

    /**
     * Same envelope as cocos_OMTReportClient, but eventParams decodes into a map of String values.
     */
    public static void cocos_OMTReportEvent(JSONObject original) {
        ExtensionsKt.tryCatch(() -> {
            JSONObject params = IxriZaCocosBridge.getRequestParams(original);
            IxriZaReport.logEvent(params.optString("eventName"), new Gson().fromJson(params.optString("eventParams"), new TypeToken<HashMap<String, String>>() {
            }.getType()));
            return null;
        }, e -> {
            IxriZaCocosBridge.SDK2CocosError(IxriZaCocosBridge.BridgeErrorCode.Fail, e.getMessage());
            return null;
        });
    }

    /**
     * Reads eventName and errorMsg; missing keys become empty strings.
     */
    public static void cocos_OMTReportError(JSONObject original) {
        ExtensionsKt.tryCatch(() -> {
            JSONObject params = IxriZaCocosBridge.getRequestParams(original);
            IxriZaReport.logError(params.optString("eventName"), params.optString("errorMsg"));
            return null;
        }, e -> {
            IxriZaCocosBridge.SDK2CocosError(IxriZaCocosBridge.BridgeErrorCode.Fail, e.getMessage());
            return null;
        });
    }

    /**
     * The whole params object is converted to a map and passed on; the listener replies once per
     * callback, tagged with this request's session.
     */
    public static void cocos_fetchAdStrategy(JSONObject original) {
        ExtensionsKt.tryCatch(() -> {
            Map<String, Object> data = GsonUtil.parseToMap(IxriZaCocosBridge.getRequestParams(original));
            IxriZaReport.fetchAdStrategy(data, new OnAdvertisingStrategyListener() {
                @Override
                public void onAdvertisingStrategy(boolean success, boolean match, JSONObject response) {
                    HashMap<String, Object> result = new HashMap<>(3, 1f);
                    result.put("isMatch", match);
                    result.put("isSuccess", success);
                    // SDK2Cocos serializes this map, so response ends up as a JSON object inside
                    // the reply's response string.
                    result.put("response", GsonUtil.parseToMap(response));
                    IxriZaCocosBridge.SDK2Cocos(original, result);
                }
            });
            return null;
        }, e -> {
            IxriZaCocosBridge.SDK2CocosError(IxriZaCocosBridge.BridgeErrorCode.Fail, e.getMessage());
            return null;
        });
    }

    /**
     * Like the other parameterless reporters below, this ignores original, which is in the
     * signature only because dispatch looks up methods taking one JSONObject.
     */
    public static void cocos_reportAlliance(JSONObject original) {
        ExtensionsKt.tryCatch(() -> {
            IxriZaReport.reportAlliance();
            return null;
        }, e -> {
            IxriZaCocosBridge.SDK2CocosError(IxriZaCocosBridge.BridgeErrorCode.Fail, e.getMessage());
            return null;
        });
    }

    /**
     * platforms is a JSON array string such as "[\"a\",\"b\"]" decoded into a list of names;
     * eventParams decodes to a String-valued map as in cocos_OMTReportEvent.
     */
    public static void cocos_reportCustomEvent(JSONObject original) {
        ExtensionsKt.tryCatch(() -> {
            JSONObject params = IxriZaCocosBridge.getRequestParams(original);
            List<String> platforms = new Gson().fromJson(params.optString("platforms"), new TypeToken<List<String>>() {
            }.getType());
            IxriZaReport.reportCustom(params.optString("eventName"), new Gson().fromJson(params.optString("eventParams"), new TypeToken<HashMap<String, String>>() {
            }.getType()), platforms);
            return null;
        }, e -> {
            IxriZaCocosBridge.SDK2CocosError(IxriZaCocosBridge.BridgeErrorCode.Fail, e.getMessage());
            return null;
        });
    }

    public static void cocos_reportEnterGameStore(JSONObject original) {
        ExtensionsKt.tryCatch(() -> {
            IxriZaReport.reportEnterGameStore();
            return null;
        }, e -> {
            IxriZaCocosBridge.SDK2CocosError(IxriZaCocosBridge.BridgeErrorCode.Fail, e.getMessage());
            return null;
        });
    }

    public static void cocos_reportEnterGiftBagStore(JSONObject original) {
        ExtensionsKt.tryCatch(() -> {
            IxriZaReport.reportEnterGiftBagStore();
            return null;
        }, e -> {
            IxriZaCocosBridge.SDK2CocosError(IxriZaCocosBridge.BridgeErrorCode.Fail, e.getMessage());
            return null;
        });
    }

    public static void cocos_reportFinishGuide(JSONObject original) {
        ExtensionsKt.tryCatch(() -> {
            IxriZaReport.reportFinishGuide();
            return null;
        }, e -> {
            IxriZaCocosBridge.SDK2CocosError(IxriZaCocosBridge.BridgeErrorCode.Fail, e.getMessage());
            return null;
        });
    }

    public static void cocos_reportGetGift(JSONObject original) {
        ExtensionsKt.tryCatch(() -> {
            IxriZaReport.reportGetGift();
            return null;
        }, e -> {
            IxriZaCocosBridge.SDK2CocosError(IxriZaCocosBridge.BridgeErrorCode.Fail, e.getMessage());
            return null;
        });
    }

    public static void cocos_reportJoinGroup(JSONObject original) {
        ExtensionsKt.tryCatch(() -> {
            IxriZaReport.reportJoinGroup();
            return null;
        }, e -> {
            IxriZaCocosBridge.SDK2CocosError(IxriZaCocosBridge.BridgeErrorCode.Fail, e.getMessage());
            return null;
        });
    }

    public static void cocos_reportConsumerVirtualCurrency(JSONObject original) {

    }

    /**
     * level is read as a string, so a numeric level sent as 5 reaches reportLevelUp as "5".
     */
    public static void cocos_reportLevel(JSONObject original) {
        ExtensionsKt.tryCatch(() -> {
            JSONObject params = IxriZaCocosBridge.getRequestParams(original);
            IxriZaReport.reportLevelUp(params.optString("level"));
            return null;
        }, e -> {
            IxriZaCocosBridge.SDK2CocosError(IxriZaCocosBridge.BridgeErrorCode.Fail, e.getMessage());
            return null;
        });
    }

    public static void cocos_reportPvp(JSONObject original) {
        ExtensionsKt.tryCatch(() -> {
            IxriZaReport.reportPvp();
            return null;
        }, e -> {
            IxriZaCocosBridge.SDK2CocosError(IxriZaCocosBridge.BridgeErrorCode.Fail, e.getMessage());
            return null;
        });
    }

    public static void cocos_reportShare(JSONObject original) {
        ExtensionsKt.tryCatch(() -> {
            IxriZaReport.reportShare();
            return null;
        }, e -> {
            IxriZaCocosBridge.SDK2CocosError(IxriZaCocosBridge.BridgeErrorCode.Fail, e.getMessage());
            return null;
        });
    }

    public static void cocos_reportStartCheckout(JSONObject original) {
        ExtensionsKt.tryCatch(() -> {
            // The script calls this as reportStartCheckout; dispatch uses only the cocos_ method
            // name, not the reporter's reportStartCheckOut spelling.
            IxriZaReport.reportStartCheckOut();
            return null;
        }, e -> {
            IxriZaCocosBridge.SDK2CocosError(IxriZaCocosBridge.BridgeErrorCode.Fail, e.getMessage());
            return null;
        });
    }
}
