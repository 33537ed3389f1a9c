/*
 * Connects native code to the Flutter side of the SDK. At construction it registers three named
 * Flutter method handlers and subscribes to the default EventBus. Native callers query reward
 * status or open views through notifyEvent. Each query stores its callback, which then receives
 * both the direct reply and any later status pushes from Flutter. EventBus binding events are
 * forwarded to Flutter as named events.
 */
package com.ixriza.events

import android.content.Context
import com.ixriza.sdk.component.util.LogUtil
import com.ixriza.sdk.entry.IxriZaAccount
import com.ixriza.sdk.flutter.core.FLTCommonResult
import com.ixriza.sdk.flutter.core.FLTSDKService
import com.ixriza.sdk.flutter.core.OMTSDKCore
import com.ixriza.sdk.user.facebook.PersonalInfoUpdatedEvent
import com.ixriza.sdk.user.facebook.UserBoundEvent
import io.flutter.plugin.common.MethodChannel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

internal class FLTSDKEventService(
    applicationContext: Context,
    sdkCore: OMTSDKCore,
) : FLTSDKService(
    applicationContext = applicationContext,
    sdkCore = sdkCore
) {

    /**
     * IxrizaEvent looks this service up by this exact name, so renaming it stops every IxrizaEvent
     * call from reaching this service.
     */
    override val serviceName = "EventService"
    /**
     * Holds the latest queryBindRewardStatus callback and is replaced on each query; status pushes
     * that arrive before the first query are dropped.
     */
    private var bindCallback: ((Int) -> Unit)? = null
    private var vipBindCallback: ((Int) -> Unit)? = null

    init {
        //注册方法调用
        registerFlutterMethodCalls(
            "openUserCenterPage" to ::openUserCenterPage,
            "bindRewardStatusUpdated" to ::bindRewardStatusUpdated,
            "vipRewardStatusUpdated" to ::vipRewardStatusUpdated
        )

        //注册Event事件监听
        EventBus.getDefault().register(this)
    }

    private suspend fun openUserCenterPage(args: Map<String, Any?>): FLTCommonResult<Void> {
        try {
            // With no current activity the call does nothing but still reports success.
            val activity = sdkCore.activity ?: return FLTCommonResult.SUCCESS
            IxriZaAccount.showUserCenter(activity)
            return FLTCommonResult.SUCCESS
        } catch (e: Exception) {
            // Errors from opening the user center go back to Flutter as a failure result instead
            // of being thrown.
            return FLTCommonResult.failure(e)
        }
    }

    private suspend fun bindRewardStatusUpdated(args: Map<String, Any?>): FLTCommonResult<Void> {
        // A missing or non-Int status is ignored, yet success is still returned.
        val status = args["status"]
        if (status is Int) {
            bindCallback?.invoke(status)
        }
        return FLTCommonResult.SUCCESS
    }

    private suspend fun vipRewardStatusUpdated(args: Map<String, Any?>): FLTCommonResult<Void> {
        val status = args["status"]
        if (status is Int) {
            vipBindCallback?.invoke(status)
        }
        return FLTCommonResult.SUCCESS
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, whatever thread posted it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPersonalInfoBound(event: PersonalInfoUpdatedEvent) {
        this.notifyEvent("personalInfoBound", emptyMap())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserBound(event: UserBoundEvent) {
        this.notifyEvent("userBound", emptyMap())
    }

    fun queryBindRewardStatus(
        callback: ((Int) -> Unit)
    ) {
        // Stored before asking, so later bindRewardStatusUpdated pushes from Flutter reach the
        // same callback.
        this.bindCallback = callback

        notifyEvent("queryBindRewardStatus", emptyMap(), object :
            MethodChannel.Result {
            override fun success(result: Any?) {
                LogUtil.e("success:${result}")
                // Replies that are not Int are only logged and never reach the callback.
                if (result is Int) {
                    callback(result)
                }
            }

            override fun notImplemented() {
                LogUtil.e("notImplemented")
            }

            override fun error(
                errorCode: String,
                errorMessage: String?,
                errorDetails: Any?
            ) {
                // The failure is logged without its code or message, and the callback is not
                // called.
                LogUtil.e("error")
            }

        })
    }

    fun queryVipRewardStatus(
        callback: ((Int) -> Unit)
    ) {
        // Same as for the bind query, but vipRewardStatusUpdated pushes are routed to this
        // callback.
        this.vipBindCallback = callback

        notifyEvent("queryVipRewardStatus", emptyMap(), object :
            MethodChannel.Result {
            override fun success(result: Any?) {
                LogUtil.e("success:${result}")
                if (result is Int) {
                    callback(result)
                }
            }

            override fun notImplemented() {
                LogUtil.e("notImplemented")
            }

            override fun error(
                errorCode: String,
                errorMessage: String?,
                errorDetails: Any?
            ) {
                LogUtil.e("error")
            }

        })
    }

    fun showBindRewardView() {
        notifyEvent("showBindRewardView", emptyMap())
    }

    fun showRedeemCodeView(zoneId: String) {
        notifyEvent("showRedeemCodeView", mapOf("zoneId" to zoneId))
    }

    fun showVipRewardView(vipLevel: String) {
        notifyEvent("showVipRewardView", mapOf("vipLevel" to vipLevel))
    }
}
