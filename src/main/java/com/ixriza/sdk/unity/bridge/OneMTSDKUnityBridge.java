package com.ixriza.sdk.unity.bridge;

import com.ixriza.sdk.component.util.LogUtil;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * What Unity calls: callNative(class, method, params) runs u3d_&lt;method&gt; of the bridge
 * IxriZa&lt;class&gt;Bridge in this package, with the JSON params when it takes them; its answer
 * comes back as text. The SDK's callbacks go back to Unity through nativeCallbackUnity.
 */
public final class OneMTSDKUnityBridge {

    /** The game object and method of Unity's script that receives the SDK's callbacks. */
    public static final String UNITY_GAME_OBJECT = "OneMTSDKUnityBridge";
    public static final String UNITY_CALLBACK_METHOD = "NativeCallbackUnity";

    private static final Map<String, Object> bridges = new HashMap<>();

    private OneMTSDKUnityBridge() {
    }

    public static String callNative(String className, String methodName, String params) {
        try {
            Object bridge = bridge(className);
            JSONObject json = params == null || params.isEmpty() ? new JSONObject() : new JSONObject(params);
            Method method = find(bridge.getClass(), "u3d_" + methodName);
            if (method == null) {
                LogUtil.e("Unity", "no method u3d_" + methodName + " in " + className);
                return null;
            }
            Object result = method.getParameterTypes().length == 0 ? method.invoke(bridge) : method.invoke(bridge, json);
            return result == null ? null : result.toString();
        } catch (Exception e) {
            LogUtil.e("Unity", className + "." + methodName + ": " + LogUtil.getStackTraceString(e));
            return null;
        }
    }

    private static synchronized Object bridge(String className) throws Exception {
        Object bridge = bridges.get(className);
        if (bridge == null) {
            bridge = Class.forName("com.ixriza.sdk.unity.bridge.IxriZa" + className + "Bridge")
                    .getDeclaredConstructor().newInstance();
            bridges.put(className, bridge);
        }
        return bridge;
    }

    private static Method find(Class<?> type, String name) {
        for (Method method : type.getMethods()) {
            Class<?>[] params = method.getParameterTypes();
            if (method.getName().equals(name)
                    && (params.length == 0 || (params.length == 1 && params[0] == JSONObject.class))) {
                return method;
            }
        }
        return null;
    }

    /** Sends Unity the callback {"code": code, "data": data}. */
    public static void nativeCallbackUnity(int code, Map<String, ?> data) {
        try {
            JSONObject message = new JSONObject();
            message.put("code", code);
            message.put("data", data == null ? new JSONObject() : new JSONObject(data));
            UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT, UNITY_CALLBACK_METHOD, message.toString());
        } catch (Exception e) {
            LogUtil.e("Unity", "callback " + code + ": " + LogUtil.getStackTraceString(e));
        }
    }
}
