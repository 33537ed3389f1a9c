/*
 * Connects Cocos requests to the OneMTFAQ customer-service module, for reading or watching the
 * unread message count and for opening its views. The view-opening methods read string parameters
 * through getRequestParams and pass them on with IxriZaCore.getGameActivity() as the host
 * activity. The unread-count methods reply through SDK2Cocos with the captured requestJson. Errors
 * caught by ExtensionsKt.tryCatch are reported with SDK2CocosError and BridgeErrorCode.Fail plus
 * the exception message, unlike the other bridges, which use SDK2CocosBridgeError.
 */
package com.ixriza.sdk.cocos.bridge;

import com.ixriza.sdk.component.util.ExtensionsKt;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.util.GsonUtil;
import com.ixriza.sdk.entry.OneMTFAQ;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * desc   : Cocos关于客服的SDK桥接
 */
public class OneMTFAQCocosBridge {
    /**
     * 获取客服未读消息数(回调给cocos):
     *  {
     *      "unreadMessageCount": 0,
     *      "isSuccess": true
     *  }
     */
    public static void cocos_getFaqUnreadMessageCount(JSONObject requestJson) {
        ExtensionsKt.tryCatch(
                () -> {
                    // The reply is built inside the callback, and isSuccess is always true on this
                    // path. A failure reaches Cocos only when it is thrown, through the error
                    // branch.
                    OneMTFAQ.getFaqUnreadMessage(unreadMessageCount -> {
                        // Capacity 2 with load factor 1 lets both entries fit without a resize.
                        Map<String,Object> resultMap = new HashMap<>(2, 1);
                        resultMap.put("unreadMessageCount", unreadMessageCount);
                        resultMap.put("isSuccess", true);
                        IxriZaCocosBridge.SDK2Cocos(requestJson, resultMap);
                    });
                    return null;
                },
                exception -> {
                    IxriZaCocosBridge.SDK2CocosError(IxriZaCocosBridge.BridgeErrorCode.Fail, exception.getMessage());
                    return null;
                }
        );
    }

    /**
     * 监听客服未读消息数(回调给cocos):
     *  {
     *      "unreadMessageCount": 0,
     *      "isSuccess": true
     *  }
     */
    public static void cocos_registerUnreadMessageListener(JSONObject requestJson) {
        ExtensionsKt.tryCatch(
                () -> {
                    // The payload matches cocos_getFaqUnreadMessageCount. Each update sends a
                    // reply tagged with the request captured at registration.
                    OneMTFAQ.setUnreadMessageListener(unreadMessageCount -> {
                        Map<String,Object> resultMap = new HashMap<>(2, 1);
                        resultMap.put("unreadMessageCount", unreadMessageCount);
                        resultMap.put("isSuccess", true);
                        IxriZaCocosBridge.SDK2Cocos(requestJson, resultMap);
                    });
                    return null;
                },
                exception -> {
                    IxriZaCocosBridge.SDK2CocosError(IxriZaCocosBridge.BridgeErrorCode.Fail, exception.getMessage());
                    return null;
                }
        );
    }

    /**
     * 打开客服
     */
    public static void cocos_showFAQ(JSONObject requestJson) {
        ExtensionsKt.tryCatch(
                () -> {
                    // Takes no request parameters and opens the main FAQ view on the current game
                    // activity.
                    OneMTFAQ.showFAQ(IxriZaCore.getGameActivity());
                    return null;
                },
                exception -> {
                    IxriZaCocosBridge.SDK2CocosError(IxriZaCocosBridge.BridgeErrorCode.Fail, exception.getMessage());
                    return null;
                }
        );
    }

    /**
     * 打开单个FAQ详情
     * 参数：
     * 1. faqCode（String）
     */
    public static void cocos_showSingleFAQ(JSONObject requestJson) {
        ExtensionsKt.tryCatch(
                () -> {
                    JSONObject params = IxriZaCocosBridge.getRequestParams(requestJson);
                    // A missing faqCode becomes an empty string and is passed on without a check.
                    String faqCode = params.optString("faqCode");

                    OneMTFAQ.showSingleFAQ(IxriZaCore.getGameActivity(), faqCode);
                    return null;
                },
                exception -> {
                    IxriZaCocosBridge.SDK2CocosError(IxriZaCocosBridge.BridgeErrorCode.Fail, exception.getMessage());
                    return null;
                }
        );
    }

    /**
     * 打开FAQ区域
     *  参数：
     * 1. sectionCode（String）
     */
    public static void cocos_showFAQSection(JSONObject requestJson) {
        ExtensionsKt.tryCatch(
                () -> {
                    JSONObject params = IxriZaCocosBridge.getRequestParams(requestJson);
                    // sectionCode is handled like faqCode: read with optString and passed on
                    // without validation.
                    String sectionCode = params.optString("sectionCode");

                    OneMTFAQ.showFAQSection(IxriZaCore.getGameActivity(), sectionCode);
                    return null;
                },
                exception -> {
                    IxriZaCocosBridge.SDK2CocosError(IxriZaCocosBridge.BridgeErrorCode.Fail, exception.getMessage());
                    return null;
                }
        );
    }

    /**
     * 进入“客服信息”页
     *  参数：
     * 1. entry（String）：入口标识
     */
    public static void cocos_showMyIssues(JSONObject requestJson) {
        ExtensionsKt.tryCatch(
                () -> {
                    JSONObject params = IxriZaCocosBridge.getRequestParams(requestJson);
                    // entry is read with optString, so an absent key arrives as an empty string.
                    String entry = params.optString("entry");

                    OneMTFAQ.showMyIssues(IxriZaCore.getGameActivity(), entry);
                    return null;
                },
                exception -> {
                    IxriZaCocosBridge.SDK2CocosError(IxriZaCocosBridge.BridgeErrorCode.Fail, exception.getMessage());
                    return null;
                }
        );
    }

    /**
     * 打开指定的客服界面
     *  参数：
     * 1. action（String）：要打开的界面
     * 2. entry（String）：入口标识
     * 3. extra（String）：额外数据的JSON字符串，解析为Map后传入
     */
    public static void cocos_showCustomerServiceSpecificView(JSONObject requestJson) {
        ExtensionsKt.tryCatch(
                () -> {
                    JSONObject params = IxriZaCocosBridge.getRequestParams(requestJson);
                    String action = params.optString("action");
                    String entry = params.optString("entry");
                    // extra is read as text, and optString would also turn a nested JSON object
                    // into its JSON text, so both forms reach GsonUtil.parseToMap as a string.
                    Map<String, Object> extra = GsonUtil.parseToMap(params.optString("extra"));

                    OneMTFAQ.showCustomerServiceSpecificView(IxriZaCore.getGameActivity(), action, entry, extra);
                    return null;
                },
                exception -> {
                    IxriZaCocosBridge.SDK2CocosError(IxriZaCocosBridge.BridgeErrorCode.Fail, exception.getMessage());
                    return null;
                }
        );
    }

    /**
     * 打开账号注销界面
     *  参数：
     * 1. entry（String）：入口标识
     */
    public static void cocos_showAccountLogout(JSONObject requestJson) {
        ExtensionsKt.tryCatch(
                () -> {
                    JSONObject params = IxriZaCocosBridge.getRequestParams(requestJson);
                    // Same entry handling as cocos_showMyIssues; success sends no reply to Cocos.
                    String entry = params.optString("entry");

                    OneMTFAQ.showAccountLogout(IxriZaCore.getGameActivity(), entry);
                    return null;
                },
                exception -> {
                    IxriZaCocosBridge.SDK2CocosError(IxriZaCocosBridge.BridgeErrorCode.Fail, exception.getMessage());
                    return null;
                }
        );
    }
}
