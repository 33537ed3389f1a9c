/*
 * Lets Cocos script register for daemon results and start the daemon through IxriZaDaemonUtil.
 * Each result is forwarded to the script with the registering request's session, and failures are
 * reported as Fail.
 */
package com.ixriza.sdk.cocos.bridge;

import com.ixriza.sdk.component.daemon.IxriZaDaemonUtil;
import com.ixriza.sdk.component.daemon.SDKDaemonCallback;
import com.ixriza.sdk.component.util.ExtensionsKt;

import java.util.HashMap;

import org.json.JSONObject;

public class IxriZaDaemonCocosBridge {
    /**
     * Each onResult call is sent as a reply holding danger and data, reusing the session of this
     * registration request.
     */
    public static void cocos_registerDaemonListener(JSONObject original) {
        ExtensionsKt.tryCatch(() -> {
            IxriZaDaemonUtil.registerCallback(new SDKDaemonCallback() {
                @Override
                public void onResult(int danger, String data) {
                    HashMap<String, Object> result = new HashMap<>(2, 1f);
                    result.put("danger", danger);
                    result.put("data", data);
                    IxriZaCocosBridge.SDK2Cocos(original, result);
                }
            });
            return null;
        }, e -> {
            IxriZaCocosBridge.SDK2CocosBridgeError(e.getMessage());
            return null;
        });
    }

    public static void cocos_execDaemon(JSONObject original) {
        ExtensionsKt.tryCatch(() -> {
            IxriZaDaemonUtil.execDaemon();
            return null;
        }, e -> {
            IxriZaCocosBridge.SDK2CocosBridgeError(e.getMessage());
            return null;
        });
    }
}
