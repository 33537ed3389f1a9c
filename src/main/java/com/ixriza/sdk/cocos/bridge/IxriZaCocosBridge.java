/*
 * Routes calls from Cocos script to static Java handlers and sends their results or errors back as
 * script events. init registers a listener for the "ixriza_cocos_native_method" event, and each
 * payload is moved to the game activity's UI thread and parsed. Its method_class and method_name
 * then pick a handler class and method by reflection. Handlers read their arguments with
 * getRequestParams. They answer through SDK2Cocos, which echoes the request's session and
 * registerType so the script can match replies, or through SDK2CocosError on a separate error
 * event.
 */
package com.ixriza.sdk.cocos.bridge;

import com.cocos.lib.JsbBridgeWrapper;
import com.google.gson.Gson;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.ExtensionsKt;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.OneMTSDKHttpEnvironment;

import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONObject;

public class IxriZaCocosBridge {
    /**
     * Keys of the request envelope sent by script and of the error payload sent back.
     */
    public static final String OMT_COCOS_BRIDGE_METHOD_CLASS_NAME_KEY = "method_class";
    public static final String OMT_COCOS_BRIDGE_METHOD_NAME_KEY = "method_name";
    public static final String OMT_COCOS_BRIDGE_METHOD_PARAM_KEY = "method_params";
    public static final String OMT_COCOS_BRIDGE_METHOD_RESULT_CODE_KEY = "code";
    public static final String OMT_COCOS_BRIDGE_METHOD_RESULT_MESSAGE_KEY = "message";
    public static final String OMT_COCOS_BRIDGE_METHOD_RESULT_DATA_KEY = "result";

    private IxriZaCocosBridge() {

    }

    //通信错误码
    public enum BridgeErrorCode {
        /**
         * Gson writes these under the code key by constant name, so the script receives e.g.
         * "ClassNameNoFound", not a number.
         */
        Success, // 成功
        Fail, // 通用失败
        MethodNameNoFound, // SDK 没有找到对应的方法 NAME
        OriginalJsonNoMap, // SDK Map 结构解析失败
        ResultNoJson, // SDK 结果非 JSON 格式
        JsonEncodeFail, // String Encode Byte 错误 - 内部编码错误
        ClassNameNoFound, // SDK 没有找到对应的方法 CLASS
        CocosError, // cocos内部错误
        ;
    }

    /**
     * original must be the full request envelope: a missing session or registerType throws, and
     * the failure goes out as CocosError instead of a reply.
     */
    public static void SDK2Cocos(JSONObject original, Object data) {
        try {
            Gson gson = new Gson();
            HashMap<String, Object> res = new HashMap<>(3, 1f);
            res.put("session", original.getLong("session"));
            res.put("registerType", original.getInt("registerType"));
            // The response field is always a string; a map such as {isSuccess=true} is serialized
            // first, so the script gets JSON nested inside a JSON string.
            if (data instanceof String) {
                res.put("response", data);
            } else {
                res.put("response", gson.toJson(data));
            }
            String resJSON = gson.toJson(res);
            JsbBridgeWrapper.getInstance().dispatchEventToScript("ixriza_cocos_native_callback", resJSON);
        } catch (Exception e) {
            e.printStackTrace();
            SDK2CocosError(BridgeErrorCode.CocosError, e.getMessage());
        }
    }

    public static void SDK2CocosBridgeError(String result) {
        SDK2CocosError(BridgeErrorCode.Fail, result);
    }

    /**
     * Unlike SDK2Cocos this carries no session, so the script cannot tie an error to a particular
     * request.
     */
    public static void SDK2CocosError(BridgeErrorCode code, String result) {

        HashMap<String, Object> res = new HashMap<>(2, 1f);
        res.put(OMT_COCOS_BRIDGE_METHOD_RESULT_CODE_KEY, code);
        res.put(OMT_COCOS_BRIDGE_METHOD_RESULT_MESSAGE_KEY, result);
        Gson gson = new Gson();
        String resJSON = gson.toJson(res);
        JsbBridgeWrapper.getInstance().dispatchEventToScript("ixriza_cocos_native_error_callback", resJSON);
    }

    private static void cocosNativeMethod(String resJson) {
        try {
            JSONObject jsonObject = new JSONObject(resJson);
            String methodClass = jsonObject.getString(OMT_COCOS_BRIDGE_METHOD_CLASS_NAME_KEY);
            String methodName = jsonObject.getString(OMT_COCOS_BRIDGE_METHOD_NAME_KEY);
            // E.g. method_class "IxriZaCommunity" and method_name "showCommunity" resolve to
            // IxriZaCommunityCocosBridge.cocos_showCommunity.
            String clazz = "com.ixriza.sdk.cocos.bridge." + methodClass + "CocosBridge";
            String methodInvoke = "cocos_" + methodName;
            // The handler must take exactly one JSONObject parameter and must be static, because
            // it is invoked with a null receiver.
            Method m = Class.forName(clazz).getDeclaredMethod(methodInvoke, jsonObject.getClass());
            m.invoke(null, jsonObject);
            // Reached only when invoke returns without throwing.
            reportInvoke(methodName, methodClass);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            SDK2CocosError(BridgeErrorCode.ClassNameNoFound, e.getMessage());
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            SDK2CocosError(BridgeErrorCode.MethodNameNoFound, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            SDK2CocosError(BridgeErrorCode.CocosError, e.getMessage());
        }
    }

    /**
     * method_params holds a JSON object encoded as a string; when it is missing or unparsable, the
     * error is sent and an empty object is returned, so callers keep running with optString
     * defaults.
     */
    public static JSONObject getRequestParams(JSONObject original) {
        JSONObject jsonObject = new JSONObject();
        try {
            String params = original.getString(OMT_COCOS_BRIDGE_METHOD_PARAM_KEY);
            jsonObject = new JSONObject(params);
        } catch (Exception e) {
            e.printStackTrace();
            SDK2CocosError(BridgeErrorCode.OriginalJsonNoMap, e.getMessage());
        }

        return jsonObject;
    }

    /**
     * Must run before the script sends any method event, since until then no listener exists.
     */
    public static void init() {
        registerBridgeWrapper();
    }

    private static void registerBridgeWrapper() {
        // js call java method
        JsbBridgeWrapper.getInstance().addScriptEventListener("ixriza_cocos_native_method", arg -> {
            StringBuilder sb = new StringBuilder();
            sb.append("ixriza_cocos_native_method: ").append(arg);
            // Handlers run on the game activity's UI thread, not on the thread that delivered the
            // script event.
            IxriZaCore.getGameActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cocosNativeMethod(arg);
                }
            });
        });
    }

    private static void reportInvoke(String methodName, String className) {
        ExtensionsKt.tryCatch(() -> {
            // Invocations are logged only outside the RELEASE HTTP environment.
            if (OneMTSDKHttpEnvironment.RELEASE != IxriZaCore.getHttpEnvironment()) {
                HashMap<String, Object> parameters = new HashMap<>(2, 1f);
                parameters.put(OMT_COCOS_BRIDGE_METHOD_CLASS_NAME_KEY, className);
                parameters.put(OMT_COCOS_BRIDGE_METHOD_NAME_KEY, methodName);
                IxriZaLogger.logInfo("common", "invoke_sdk_interface", parameters, null);
            }
            return null;
        }, null);
    }
}
