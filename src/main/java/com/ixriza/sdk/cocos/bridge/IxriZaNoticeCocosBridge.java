/*
 * Forwards announcement requests from Cocos to IxrizaNotice: preloading, showing and closing the
 * maintenance screen, opening the navigation view, and registering action and unread-count
 * callbacks. Calls that take parameters read uid, zoneId, serverId and lang through
 * getRequestParams. Every call runs inside ExtensionsKt.tryCatch, and exceptions go to
 * SDK2CocosBridgeError. Callback-based methods capture the incoming requestJson and reply through
 * SDK2Cocos with it each time the notice module reports an event.
 */
package com.ixriza.sdk.cocos.bridge;

import androidx.annotation.NonNull;

import com.ixriza.notice.NoticeActionCallback;
import com.ixriza.notice.NoticeStateCallback;
import com.ixriza.notice.NoticeUnreadListener;
import com.ixriza.notice.IxrizaNotice;
import com.ixriza.sdk.component.util.ExtensionsKt;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * desc   : Cocos关于公告的SDK桥接
 */
public class IxriZaNoticeCocosBridge {

    /**
     * 预加载公告内容：
     *
     * *RequestJSON:
     * {
     *   "uid": "",         // 用户的uid
     *   "zoneId": "",      // 用户的区服
     *   "serverId": "",    // 服务器ID
     *   "lang": "",        // 指定加载语言
     * }
     */
    public static void cocos_preload(JSONObject requestJson) {
        ExtensionsKt.tryCatch(
                () -> {
                    JSONObject params = IxriZaCocosBridge.getRequestParams(requestJson);
                    // optString returns an empty string for an absent key, so missing fields reach
                    // IxrizaNotice as empty strings rather than null.
                    String uid = params.optString("uid");
                    // The request's zoneId is held as areaId and passed as the second argument.
                    String areaId = params.optString("zoneId");
                    String serverId = params.optString("serverId");
                    String lang = params.optString("lang");

                    // Preloading sends no reply on success; Cocos only hears back if an exception
                    // is thrown.
                    IxrizaNotice.preload(uid, areaId, serverId, lang);
                    return null;
                },
                exception -> {
                    IxriZaCocosBridge.SDK2CocosBridgeError(exception.getMessage());
                    return null;
                }
        );
    }

    /**
     * 显示维护界面，出错时回调给cocos：
     *
     * *RequestJSON:
     * {
     *   "uid": "",         // 用户的uid
     *   "zoneId": "",      // 用户的区服
     *   "serverId": "",    // 服务器ID
     *   "lang": "",        // 指定公告语言
     * }
     */
    public static void cocos_showMaintainNotice(JSONObject requestJson) {
        ExtensionsKt.tryCatch(
                () -> {
                    JSONObject params = IxriZaCocosBridge.getRequestParams(requestJson);
                    String uid = params.optString("uid");
                    String areaId = params.optString("zoneId");
                    String serverId = params.optString("serverId");
                    String lang = params.optString("lang");

                    // Cocos gets a reply only when the maintenance notice reports an error; a
                    // normal display produces no message.
                    IxrizaNotice.showMaintainNotice(uid, areaId, serverId, lang, new NoticeStateCallback() {
                        @Override
                        public void onMaintenanceNoticeError() {
                            // The reply carries an empty string, so its arrival is the error
                            // signal and it holds no detail.
                            IxriZaCocosBridge.SDK2Cocos(requestJson, "");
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
     * 关闭维护公告界面：
     */
    public static void cocos_closeMaintainNotice(JSONObject requestJson) {
        ExtensionsKt.tryCatch(
                () -> {
                    // requestJson is not read here; closing takes no parameters and sends no
                    // success reply.
                    IxrizaNotice.closeMaintainNotice();
                    return null;
                },
                exception -> {
                    IxriZaCocosBridge.SDK2CocosBridgeError(exception.getMessage());
                    return null;
                }
        );
    }

    /**
     * 打开公告导航界面
     *
     * *RequestJSON:
     * {
     *   "uid": "",         // 用户的uid
     *   "zoneId": "",      // 用户的区服
     *   "serverId": "",    // 服务器ID
     *   "lang": "",        // 指定公告语言
     *   "isAuto": false    // 是否是自动弹出
     * }
     */
    public static void cocos_showNaviNotice(JSONObject requestJson) {
        ExtensionsKt.tryCatch(
                () -> {
                    JSONObject params = IxriZaCocosBridge.getRequestParams(requestJson);
                    String uid = params.optString("uid");
                    String areaId = params.optString("zoneId");
                    String serverId = params.optString("serverId");
                    String lang = params.optString("lang");
                    // A missing isAuto becomes false.
                    boolean isAuto = params.optBoolean("isAuto");

                    IxrizaNotice.showNaviNotice(uid, areaId, serverId, lang, isAuto);
                    return null;
                },
                exception -> {
                    IxriZaCocosBridge.SDK2CocosBridgeError(exception.getMessage());
                    return null;
                }
        );
    }

    /**
     * 注册公告页面操作的回调
     */
    public static void cocos_registerActionCallback(JSONObject requestJson) {
        ExtensionsKt.tryCatch(
                () -> {
                    // Each registration captures this requestJson. Every later page action is sent
                    // as {action: code, data}, the same key names the local-push receive handler
                    // uses.
                    IxrizaNotice.registerActionCallback(new NoticeActionCallback() {
                        @Override
                        public void doAction(int code, @NonNull String data) {
                            // Capacity 2 with load factor 1 holds both entries without a resize.
                            Map<String,Object> result = new HashMap<>(2, 1);
                            result.put("action", code);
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
     * 注册公告未读数监听，未读数更新时回调给cocos
     */
    public static void cocos_registerUnreadCountListener(JSONObject requestJson) {
        ExtensionsKt.tryCatch(
                () -> {
                    IxrizaNotice.registerUnreadCountListener(new NoticeUnreadListener() {
                        @Override
                        public void onUnreadUpdated(@NonNull Map<String, Integer> naviCountMap) {
                            // The unread-count map is sent as it arrives, with no wrapping, unlike
                            // the action callback above.
                            IxriZaCocosBridge.SDK2Cocos(requestJson, naviCountMap);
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
}
