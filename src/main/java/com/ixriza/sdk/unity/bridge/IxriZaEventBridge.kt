/*
 * Exposes event features to Unity. Each u3d_ method forwards to IxrizaEvent and returns null at
 * once. The two query methods answer later by calling Unity with a fixed code and a map holding
 * status.
 */
package com.ixriza.sdk.unity.bridge

import com.ixriza.events.IxrizaEvent
import org.json.JSONObject

class IxriZaEventBridge {

    /**
     * Unity tells bind-status replies (4000) apart from VIP-status replies (4001) by this code.
     */
    private val callbackCode = 4000

    private val vipStatuscallbackCode = 4001

    fun u3d_queryBindRewardStatus(): Any? {
        IxrizaEvent.queryBindRewardStatus { status ->
            OneMTSDKUnityBridge.nativeCallbackUnity(callbackCode, mapOf(
                    "status" to status,
            ))
        }
        return null
    }

    fun u3d_queryVipRewardStatus(): Any? {
        IxrizaEvent.queryVipRewardStatus { status ->
            OneMTSDKUnityBridge.nativeCallbackUnity(vipStatuscallbackCode, mapOf(
                "status" to status,
            ))
        }
        return null
    }

    fun u3d_showBindRewardView(): Any? {
        IxrizaEvent.showBindRewardView()
        return null
    }

    fun u3d_showRedeemCodeView(params: JSONObject): Any? {
        // A missing zoneId becomes "0", and vipLevel below falls back the same way.
        val zoneId = params.optString("zoneId", "0");
        IxrizaEvent.showRedeemCodeView(zoneId)
        return null
    }

    fun u3d_showVipRewardView(jsonObject: JSONObject): Any? {
        val vipLevel = jsonObject.optString("vipLevel", "0")
        IxrizaEvent.showVipRewardView(vipLevel)
        return null
    }

}
