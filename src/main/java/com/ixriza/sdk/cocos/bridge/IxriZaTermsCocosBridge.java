/*
 * Lets Cocos script show or hide the policy terms screen over the game activity from IxriZaCore.
 * Showing it replies to the request only when the player accepts or refuses, and errors go back as
 * Fail-coded messages.
 */
package com.ixriza.sdk.cocos.bridge;

import com.ixriza.sdk.component.util.ExtensionsKt;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.terms.IxriZaTerms;
import com.ixriza.sdk.terms.ResultCallback;

import org.json.JSONObject;

public class IxriZaTermsCocosBridge {

    //region showPolicyTerms
    public static void cocos_showPolicyTerms(JSONObject request) {
        ExtensionsKt.tryCatch(() -> {
            // The callback captures the request object, so the later accept or refuse answer is
            // sent for that same request.
            IxriZaTerms.showPolicyTerms(IxriZaCore.getGameActivity(), new ResultCallback() {
                @Override
                public void onAccept() {
                    // Accept sends true and refuse sends false, as booleans rather than the
                    // "true"/"false" strings used by the tool bridge.
                    IxriZaCocosBridge.SDK2Cocos(request, true);
                }

                @Override
                public void onRefuse() {
                    IxriZaCocosBridge.SDK2Cocos(request, false);
                }
            });
            return null;
        }, (e) -> {
            IxriZaCocosBridge.SDK2CocosError(IxriZaCocosBridge.BridgeErrorCode.Fail, e.getMessage());
            return null;
        });

    }
    //endregion

    //region hidePolicyTerms
    public static void cocos_hidePolicyTerms(JSONObject request) {
        ExtensionsKt.tryCatch(() -> {
            // Hiding sends no reply on success.
            IxriZaTerms.hidePolicyTerms();
            return null;
        }, (e) -> {
            IxriZaCocosBridge.SDK2CocosError(IxriZaCocosBridge.BridgeErrorCode.Fail, e.getMessage());
            return null;
        });
    }
    //endregion
}
