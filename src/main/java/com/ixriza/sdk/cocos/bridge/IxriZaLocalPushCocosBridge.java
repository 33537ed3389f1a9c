/*
 * Turns local-notification requests from Cocos, given as JSON, into calls on IxriZaPush and sends
 * each outcome back to Cocos. Every entry point first pulls its parameters out with
 * IxriZaCocosBridge.getRequestParams, runs inside ExtensionsKt.tryCatch, and passes any exception
 * message to SDK2CocosBridgeError. The three add methods share localOnSendPushHandle, so their
 * replies all have the same isSuccess/msg shape. Search and the registered receive handler build
 * their own result maps. Each callback captures the original requestJson and sends its reply
 * together with it through SDK2Cocos.
 */
package com.ixriza.sdk.cocos.bridge;

import androidx.annotation.NonNull;

import com.ixriza.sdk.callback.push.LocalPushHandleCallback;
import com.ixriza.sdk.callback.push.LocalPushQueryCallback;
import com.ixriza.sdk.callback.push.LocalPushSendCallback;
import com.ixriza.sdk.component.util.ExtensionsKt;
import com.ixriza.sdk.core.util.GsonUtil;
import com.ixriza.sdk.entry.IxriZaPush;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * desc   : Cocos关于本地推送的SDK桥接
 */
public class IxriZaLocalPushCocosBridge {

    /**
     * 添加推送
     *
     * *RequestJson:
     * {
     *   "notificationId": 1,   // 推送id
     *   "content": {},         // 推送内容
     *   "trigger": {           // 触发条件
     *       "fireDate": 1000,  // 触发时间
     *       "timeInterval": 1000000, // 时间间隔
     *   }
     * }
     */
    public static void cocos_add(JSONObject requestJson) {
        // Both lambdas return null because they implement a value-returning function type; the
        // value tryCatch returns is not used here.
        ExtensionsKt.tryCatch(
                () -> {
                    JSONObject params = IxriZaCocosBridge.getRequestParams(requestJson);
                    // optInt gives 0 when notificationId is missing or not numeric, so such a
                    // request is scheduled under id 0.
                    int notificationId = params.optInt("notificationId");                           // 推送ID
                    JSONObject contentJson = params.optJSONObject("content");
                    // optJSONObject yields null for a missing or non-object value. A null content
                    // or trigger makes the toString or optInt call below throw, so the request
                    // ends in the error branch and no send callback fires.
                    JSONObject triggerJson = params.optJSONObject("trigger");

                    // The content object is serialized back to text and parsed by GsonUtil into
                    // the Map form that the push API takes.
                    Map<String, Object> content = GsonUtil.parseToMapWithTypeToken(contentJson.toString());
                    // Only fireDate and timeInterval are copied into the trigger map, so any other
                    // trigger keys are dropped. Either key, when absent, becomes 0.
                    Map<String, Object> trigger = new HashMap<>();
                    trigger.put("fireDate", triggerJson.optInt("fireDate"));
                    trigger.put("timeInterval", triggerJson.optInt("timeInterval"));

                    IxriZaPush.addLocalNotification(notificationId, content, trigger, new LocalPushSendCallback() {
                        @Override
                        public void onSendPush(boolean isSuccess, @NonNull String msg) {
                            // Whether the send succeeded arrives through this callback rather than
                            // as a return value, and is relayed with the original request.
                            localOnSendPushHandle(isSuccess, msg, requestJson);
                        }
                    });

                    return null;
                },
                exception -> {
                    IxriZaCocosBridge.SDK2CocosBridgeError(exception.getMessage());
                    return null;
                }
        );
    }

    /**
     * 立即添加推送
     *
     * *RequestJson:
     * {
     *   "notificationId": 1,   // 推送id
     *   "content": {}          // 推送内容
     * }
     */
    public static void cocos_addImmediately(JSONObject requestJson) {
        ExtensionsKt.tryCatch(
                () -> {
                    JSONObject params = IxriZaCocosBridge.getRequestParams(requestJson);
                    int notificationId = params.optInt("notificationId");               // 推送ID
                    // As in cocos_add, a missing content object fails at the toString call below
                    // and is reported as a bridge error.
                    JSONObject contentJson = params.optJSONObject("content");
                    Map<String, Object> content = GsonUtil.parseToMapWithTypeToken(contentJson.toString());

                    IxriZaPush.addLocalPushImmediately(notificationId, content, new LocalPushSendCallback() {
                        @Override
                        public void onSendPush(boolean isSuccess, @NonNull String msg) {
                            localOnSendPushHandle(isSuccess, msg, requestJson);
                        }
                    });

                    return null;
                },
                exception -> {
                    IxriZaCocosBridge.SDK2CocosBridgeError(exception.getMessage());
                    return null;
                }
        );
    }

    /**
     * 添加延迟推送
     *
     * *RequestJson:
     * {
     *   "notificationId": 1,   // 推送id
     *   "content": {},         // 推送内容
     *   "delayTime": 1000000,  // 延迟时间
     *   "isRepeat": false      // 是否重复
     * }
     */
    public static void cocos_addDelay(JSONObject requestJson) {
        ExtensionsKt.tryCatch(
                () -> {
                    JSONObject params = IxriZaCocosBridge.getRequestParams(requestJson);
                    int notificationId = params.optInt("notificationId");                  // 推送ID
                    JSONObject contentJson = params.optJSONObject("content");
                    // A missing delayTime becomes 0 and a missing isRepeat becomes false; both are
                    // passed through without range checks.
                    int delayTime = params.optInt("delayTime");
                    boolean isRepeat = params.optBoolean("isRepeat");

                    Map<String, Object> content = GsonUtil.parseToMapWithTypeToken(contentJson.toString());

                    IxriZaPush.addLocalPushDelay(notificationId, content, delayTime, isRepeat, new LocalPushSendCallback() {
                        @Override
                        public void onSendPush(boolean isSuccess, @NonNull String msg) {
                            localOnSendPushHandle(isSuccess, msg, requestJson);
                        }
                    });
                    return null;
                },
                exception -> {
                    IxriZaCocosBridge.SDK2CocosBridgeError(exception.getMessage());
                    return null;
                }
        );
    }

    /**
     * 注册本地推送回调
     */
    public static void cocos_registerHandler(JSONObject requestJson) {
        ExtensionsKt.tryCatch(
                () -> {
                    // Each call registers a callback that captures this requestJson. Every
                    // notification received afterwards is sent to Cocos with that request as
                    // {action, data}.
                    IxriZaPush.registerDidReceiveLocalMessageCallback(new LocalPushHandleCallback() {
                        @Override
                        public void onHandlePush(int action, @NonNull Map<String, Object> data) {
                            // Capacity 2 with load factor 1 gives a resize threshold of 2, so the
                            // two entries fit without rehashing.
                            Map<String,Object> result = new HashMap<>(2, 1);
                            result.put("action", action);
                            result.put("data", data);
                            IxriZaCocosBridge.SDK2Cocos(requestJson, result);
                        }
                    });
                    return null;
                },
                exception -> {
                    IxriZaCocosBridge.SDK2CocosBridgeError(exception.getMessage());
                    return null;
                }
        );
    }

    /**
     * 删除推送
     *
     * *RequestJson:
     * {
     *   "type": 1,                         // 移除类型
     *   "notificationIds": [1, 2, 3]       // 推送ID数组
     * }
     */
    public static void cocos_remove(JSONObject requestJson) {
        ExtensionsKt.tryCatch(
                () -> {
                    JSONObject params = IxriZaCocosBridge.getRequestParams(requestJson);
                    // A missing type becomes 0 and is handed to the push SDK unchanged.
                    int type = params.optInt("type");                                          // 移除类型
                    JSONArray notificationIds = params.optJSONArray("notificationIds");        // 推送ID数组

                    // requireNonNull turns a missing notificationIds array into a
                    // NullPointerException that the error branch reports. Removal has no callback,
                    // so a successful removal sends no reply.
                    IxriZaPush.removeLocalNotification(getIds(Objects.requireNonNull(notificationIds)), type);
                    return null;
                },
                exception -> {
                    IxriZaCocosBridge.SDK2CocosBridgeError(exception.getMessage());
                    return null;
                }
        );
    }

    /**
     * 查询推送
     *
     * *RequestJson:
     * {
     *   "notificationIds": [1, 2, 3]       // 推送ID数组
     * }
     */
    public static void cocos_search(JSONObject requestJson) {
        ExtensionsKt.tryCatch(
                () -> {
                    JSONObject params = IxriZaCocosBridge.getRequestParams(requestJson);
                    JSONArray notificationIds = params.optJSONArray("notificationIds");        // 推送ID数组

                    // The same null check applies here. Matches come back through onFindPush,
                    // wrapped under the "result" key.
                    IxriZaPush.findLocalNotification(getIds(Objects.requireNonNull(notificationIds)), new LocalPushQueryCallback() {
                        @Override
                        public void onFindPush(@NonNull List<Map<String, Object>> data) {
                            // Capacity 1 with load factor 1 gives a threshold of 1, which is
                            // enough for the single entry.
                            Map<String,Object> result = new HashMap<>(1, 1);
                            result.put("result", data);
                            IxriZaCocosBridge.SDK2Cocos(requestJson, result);
                        }
                    });

                    return null;
                },
                exception -> {
                    IxriZaCocosBridge.SDK2CocosBridgeError(exception.getMessage());
                    return null;
                }
        );
    }

    /**
     * Converts a JSON array of ids to a list in the same order. optInt maps any element that
     * cannot be read as a number to 0, so [1, "x", 3] yields [1, 0, 3].
     */
    private static List<Integer> getIds(JSONArray ids) {
        List<Integer> result = new ArrayList<>();
        for (int i = 0; i < ids.length(); ++i) {
            Integer item = ids.optInt(i);
            result.add(item);
        }
        return result;
    }

    /**
     * Shared reply for the three add methods. It sends {isSuccess, msg} with the request that
     * started the send, so Cocos gets the same shape whichever add method was called.
     */
    private static void localOnSendPushHandle(boolean isSuccess, String msg, JSONObject requestJSON) {
        Map<String, Object> result = new HashMap<>(2, 1);
        result.put("isSuccess", isSuccess);
        result.put("msg", msg);
        IxriZaCocosBridge.SDK2Cocos(requestJSON, result);
    }
}
