/*
 * Routes Cocos requests for support features to IxriZaSupport: generic HTTP requests, network
 * status, questionnaires, external links and in-app web pages. Most entry points run their work
 * inside ExtensionsKt.tryCatch, whose error lambda reports the exception message through
 * SDK2CocosError with code Fail. Methods that produce a result send it through SDK2Cocos along
 * with the original request, either at once (network status) or later from an SDK callback
 * (commonRequest).
 */
package com.ixriza.sdk.cocos.bridge;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixriza.sdk.callback.social.SocialLifecycleFinishListener;
import com.ixriza.sdk.callback.social.game.GameQuestionnaireDataListener;
import com.ixriza.sdk.component.util.ExtensionsKt;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.entry.IxriZaSupport;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IxriZaSupportCocosBridge {
    /**
     * Expects params with "url", "business" and "args". Note that "args" is itself a JSON string
     * of the request arguments, not a nested object, so it is parsed a second time below.
     */
    public static void cocos_commonRequest(JSONObject request) {
        ExtensionsKt.tryCatch(() -> {
            JSONObject params = IxriZaCocosBridge.getRequestParams(request);
            String argsJson = params.optString("args");
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic HashMap<String, Object> type at
            // runtime, so Gson builds a map. Untyped numbers come back as Double, so {"page":2}
            // yields page = 2.0.
            Map<String, Object> args = gson.fromJson(argsJson, new TypeToken<HashMap<String, Object>>() {
            }.getType());
            String url = params.optString("url");
            String business = params.optString("business");
            IxriZaSupport.commonRequest(url, args, business, new IxriZaSupport.IResponse() {
                @Override
                public void onFailed(Throwable e) {
                    // Capacity 2 with load factor 1 holds both entries without resizing. A failure
                    // reply puts the exception message, which may be null, under "data" with
                    // isSuccess false.
                    Map<String, Object> reqMap = new HashMap<>(2, 1);
                    reqMap.put("data", e.getMessage());
                    reqMap.put("isSuccess", false);
                    // The original request object is handed back together with the result map.
                    IxriZaCocosBridge.SDK2Cocos(request, reqMap);
                }

                @Override
                public void onSuccess(String data) {
                    // A success reply uses the same two keys, with the raw response string under
                    // "data", so the game tells the two cases apart only by isSuccess.
                    Map<String, Object> reqMap = new HashMap<>(2, 1);
                    reqMap.put("data", data);
                    reqMap.put("isSuccess", true);
                    IxriZaCocosBridge.SDK2Cocos(request, reqMap);
                }
            });
            return null;
        }, e -> {
            IxriZaCocosBridge.SDK2CocosError(IxriZaCocosBridge.BridgeErrorCode.Fail, e.getMessage());
            return null;
        });
    }

    public static void cocos_getCurrentReachabilityStatus(JSONObject request) {
        ExtensionsKt.tryCatch(() -> {
            // Reads no params and passes whatever getNetworkStatus returns straight to SDK2Cocos,
            // synchronously.
            IxriZaCocosBridge.SDK2Cocos(request, IxriZaSupport.getNetworkStatus());
            return null;
        }, e -> {
            IxriZaCocosBridge.SDK2CocosError(IxriZaCocosBridge.BridgeErrorCode.Fail, e.getMessage());
            return null;
        });
    }

    public static void cocos_getQuestionnaireData(JSONObject request) {
        ExtensionsKt.tryCatch(() -> {
            IxriZaSupport.getQuestionnaireData(new GameQuestionnaireDataListener() {
                @Override
                public void onQuestionnaireData(Map<String, Object> map, int type) {
                }
            });
            return null;
        }, e -> {
            IxriZaCocosBridge.SDK2CocosError(IxriZaCocosBridge.BridgeErrorCode.Fail, e.getMessage());
            return null;
        });
    }

    public static void cocos_openLinkInBrowser(JSONObject request) {
        ExtensionsKt.tryCatch(() -> {
            JSONObject params = IxriZaCocosBridge.getRequestParams(request);
            String url = params.optString("url");
            // A missing "url" key reaches openLinkInBrowser as an empty string, not null, because
            // optString defaults to an empty string.
            IxriZaSupport.openLinkInBrowser(IxriZaCore.getGameActivity(), url);
            return null;
        }, e -> {
            IxriZaCocosBridge.SDK2CocosError(IxriZaCocosBridge.BridgeErrorCode.Fail, e.getMessage());
            return null;
        });
    }

    public static void cocos_registerQuestionnaireDataUpdateListener(JSONObject request) {
        ExtensionsKt.tryCatch(() -> {
            IxriZaSupport.registerQuestionnaireDataListener(new GameQuestionnaireDataListener() {

                @Override
                public void onQuestionnaireData(Map<String, Object> map, int type) {
                }
            });
            return null;
        }, e -> {
            IxriZaCocosBridge.SDK2CocosError(IxriZaCocosBridge.BridgeErrorCode.Fail, e.getMessage());
            return null;
        });
    }

    public static void cocos_registerReachabilityStatusChangeListener(JSONObject request) {

    }

    public static void cocos_registerSetGameSupportListener(JSONObject request) {
        ExtensionsKt.tryCatch(() -> {
            return null;
        }, e -> {
            IxriZaCocosBridge.SDK2CocosError(IxriZaCocosBridge.BridgeErrorCode.Fail, e.getMessage());
            return null;
        });
    }

    public static void cocos_showH5Page(JSONObject request) {
        ExtensionsKt.tryCatch(() -> {
            JSONObject params = IxriZaCocosBridge.getRequestParams(request);
            String url = params.optString("url");
            // Unlike openLinkInBrowser, showH5Page receives only the URL and no activity.
            IxriZaSupport.showH5Page(url);
            return null;
        }, e -> {
            IxriZaCocosBridge.SDK2CocosError(IxriZaCocosBridge.BridgeErrorCode.Fail, e.getMessage());
            return null;
        });
    }

    public static void cocos_showQuestionNaireView(JSONObject request) {
        ExtensionsKt.tryCatch(() -> {
            JSONObject params = IxriZaCocosBridge.getRequestParams(request);
            String url = params.optString("url");
            IxriZaSupport.showQuestionnaireView(IxriZaCore.getGameActivity(), url, new SocialLifecycleFinishListener() {
                @Override
                public void onFinish() {
                    // 问卷关闭时调用方法
                }
            });
            return null;
        }, e -> {
            IxriZaCocosBridge.SDK2CocosError(IxriZaCocosBridge.BridgeErrorCode.Fail, e.getMessage());
            return null;
        });
    }

    public static void cocos_unregisterReachabilityStatusChangeListener(JSONObject request) {
        ExtensionsKt.tryCatch(() -> {
            // Reads nothing from the request and sends no success reply; only a thrown exception
            // produces a message, through SDK2CocosError.
            IxriZaSupport.unRegisterNetworkStatusChangeListener();
            return null;
        }, e -> {
            IxriZaCocosBridge.SDK2CocosError(IxriZaCocosBridge.BridgeErrorCode.Fail, e.getMessage());
            return null;
        });
    }
}
