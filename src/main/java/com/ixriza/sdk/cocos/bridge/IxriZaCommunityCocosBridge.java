/*
 * Exposes community features to Cocos script: one call opens the community UI on the game
 * activity, and two calls hand an unread-message callback to IxriZaCommunity. Each count arrives
 * as a reply via SDK2Cocos with the original request, so it carries that request's session.
 * Failures go out on the bridge error event as Fail.
 */
package com.ixriza.sdk.cocos.bridge;

import com.ixriza.sdk.component.util.ExtensionsKt;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.entry.IxriZaCommunity;

import java.util.HashMap;

import org.json.JSONObject;

public class IxriZaCommunityCocosBridge {
    public static void cocos_showCommunity(JSONObject original) {
        ExtensionsKt.tryCatch(() -> {
            IxriZaCommunity.showCommunity(IxriZaCore.getGameActivity());
            return null;
        }, e -> {
            IxriZaCocosBridge.SDK2CocosBridgeError(e.getMessage());
            return null;
        });
    }

    /**
     * The listener keeps the original envelope, so every later count update reuses the same
     * session and registerType.
     */
    public static void cocos_registerUnreadCountMsgListener(JSONObject original) {
        ExtensionsKt.tryCatch(() -> {
            IxriZaCommunity.setUnreadMessageListener(unreadMessageCount -> {
                HashMap<String, Object> result = new HashMap<>(2, 1f);
                result.put("unreadMessageCount", unreadMessageCount);
                result.put("isSuccess", true);
                IxriZaCocosBridge.SDK2Cocos(original, result);
            });
            return null;
        }, e -> {
            IxriZaCocosBridge.SDK2CocosBridgeError(e.getMessage());
            return null;
        });
    }

    /**
     * Replies with the same payload shape as the listener, e.g. {unreadMessageCount=3,
     * isSuccess=true}.
     */
    public static void cocos_getUnreadMsgCount(JSONObject original) {
        ExtensionsKt.tryCatch(() -> {
            IxriZaCommunity.getCommunityUnreadMessage(unreadMessageCount -> {
                HashMap<String, Object> result = new HashMap<>(2, 1f);
                result.put("unreadMessageCount", unreadMessageCount);
                result.put("isSuccess", true);
                IxriZaCocosBridge.SDK2Cocos(original, result);
            });
            return null;
        }, e -> {
            IxriZaCocosBridge.SDK2CocosBridgeError(e.getMessage());
            return null;
        });
    }
}
