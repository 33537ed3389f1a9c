package com.ixriza.events

import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.flutter.core.OMTSDKCore
import kotlin.jvm.JvmStatic

object IxrizaEvent {

    /**
     * Looked up on each use, so calls made before the event plugin registers its service are
     * dropped, and later ones reach it.
     */
    private val eventService: FLTSDKEventService?
        get() = OMTSDKCore.getInstance(
            IxriZaCore.getApplication()
        ).getService("EventService") as FLTSDKEventService?

    /// 查询绑定有礼奖励状态
    @JvmStatic
    fun queryBindRewardStatus(
        callback: ((Int) -> Unit)
    ) {
        // Calls are silently dropped while the service is absent.
        eventService?.queryBindRewardStatus(callback)
    }

    /// 查询至尊卡奖励状态
    @JvmStatic
    fun queryVipRewardStatus(
        callback: ((Int) -> Unit)
    ) {
        eventService?.queryVipRewardStatus(callback)
    }

    /// 显示绑定有礼
    @JvmStatic
    fun showBindRewardView() {
        eventService?.showBindRewardView()
    }

    /// 显示兑换礼包码
    @JvmStatic
    fun showRedeemCodeView(zoneId: String) {
        eventService?.showRedeemCodeView(zoneId)
    }

    /// 显示至尊卡
    @JvmStatic
    fun showVipRewardView(vipLevel: String) {
        eventService?.showVipRewardView(vipLevel)
    }
}
