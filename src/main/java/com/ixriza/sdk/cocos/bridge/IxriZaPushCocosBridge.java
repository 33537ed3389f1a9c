/*
 * Forwards push requests from the Cocos layer to IxriZaPush and sends each result back through
 * IxriZaCocosBridge.SDK2Cocos. Every listener captures the requestBody of its own call, so replies
 * are matched without any shared state. Any exception raised while starting a request goes to
 * SDK2CocosError with code Fail.
 */
package com.ixriza.sdk.cocos.bridge;

import com.ixriza.sdk.cocos.bridge.bean.CocosResult;
import com.ixriza.sdk.component.permission.OnPermissionResultListener;
import com.ixriza.sdk.component.util.ExtensionsKt;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.entry.IxriZaPush;
import com.ixriza.sdk.push.base.PushCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Bridges Cocos push calls to IxriZaPush. Each reply is sent against the requestBody of the call
 * that started it.
 */
public class IxriZaPushCocosBridge {

    public static void cocos_registerDidReceiveMessageListener(JSONObject requestBody) {
        ExtensionsKt.tryCatch(() -> {
            // Each call registers a new callback; every received push is sent back against the
            // body of the call that registered it.
            IxriZaPush.registerDidReceiveMessageCallback(new PushCallback() {
                @Override
                public void onHandlePush(String action, Map<String, Object> data) {
                    CocosResult result = new CocosResult();
                    result.setAction(action);
                    // The map is copied into a new HashMap before sending, and a null map is
                    // passed on as null.
                    result.setData(data == null ? null : new HashMap<>(data));
                    IxriZaCocosBridge.SDK2Cocos(requestBody, result);
                }
            });

            return null;
        }, e -> {
            IxriZaCocosBridge.SDK2CocosError(IxriZaCocosBridge.BridgeErrorCode.Fail, e.getMessage());
            return null;
        });
    }

    public static void cocos_getAuthorizationStatus(JSONObject requestBody) {
        ExtensionsKt.tryCatch(() -> {
            // Replies at once with the state returned by pushAuthorizationState, with no listener.
            IxriZaCocosBridge.SDK2Cocos(requestBody, IxriZaPush.pushAuthorizationState());
            return null;
        }, e -> {
            IxriZaCocosBridge.SDK2CocosError(IxriZaCocosBridge.BridgeErrorCode.Fail, e.getMessage());
            return null;
        });
    }

    public static void cocos_openPushNotificationsSettings(JSONObject requestBody) {
        ExtensionsKt.tryCatch(() -> {
            // Sends no reply on success; only an exception produces an error message.
            IxriZaPush.openPushNotificationsSettings(IxriZaCore.getGameActivity());
            return null;
        }, e -> {
            IxriZaCocosBridge.SDK2CocosError(IxriZaCocosBridge.BridgeErrorCode.Fail, e.getMessage());
            return null;
        });
    }

    public static void cocos_registerForPushNotifications(JSONObject requestBody) {
        ExtensionsKt.tryCatch(() -> {
            IxriZaPush.requestNotificationPermission(IxriZaCore.getGameActivity(), new OnPermissionResultListener() {
                @Override
                public void onGranted() {
                    // The reply is just a Boolean: true when the permission is granted.
                    IxriZaCocosBridge.SDK2Cocos(requestBody, Boolean.TRUE);
                }

                @Override
                public void onDenied(List<String> deniedPermissions) {
                    // The list of denied permissions is dropped; Cocos receives only false.
                    IxriZaCocosBridge.SDK2Cocos(requestBody, Boolean.FALSE);
                }
            });
            return null;
        }, e -> {
            IxriZaCocosBridge.SDK2CocosError(IxriZaCocosBridge.BridgeErrorCode.Fail, e.getMessage());
            return null;
        });
    }
}
