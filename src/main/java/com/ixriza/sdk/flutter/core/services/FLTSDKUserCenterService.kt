/*
 * Exposes the SDK's user center screens and personal info to Flutter under "UserCenterService".
 * Each handler needs the current activity from sdkCore. The three show methods open a screen
 * directly, while getPersonalInfo suspends until the SDK's callback delivers the data.
 */
package com.ixriza.sdk.flutter.core.services

import android.app.Activity
import android.content.Context
import com.ixriza.sdk.entry.IxriZaAccount
import com.ixriza.sdk.flutter.core.FLTCommonResult
import com.ixriza.sdk.flutter.core.FLTSDKService
import com.ixriza.sdk.flutter.core.OMTSDKCore
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class FLTSDKUserCenterService internal constructor(
    applicationContext: Context,
    sdkCore: OMTSDKCore
) : FLTSDKService(applicationContext, sdkCore) {
    private val tag = "FLTSDKUserCenterService"
    override val serviceName: String = "UserCenterService"

    init {
        registerFlutterMethodCalls(
            "showUserCenter" to this::showUserCenter,
            "showUserCenterMobileBindView" to this::showUserCenterMobileBindView,
            "showUserCenterPersonalInfoView" to this::showUserCenterPersonalInfoView,
            "getPersonalInfo" to this::getPersonalInfo,
        )
    }

    /**
     * If getActivity returns null, no screen opens but SUCCESS is still returned. Only an
     * exception thrown while opening gives a failure result. The next two show methods follow the
     * same pattern.
     */
    suspend fun showUserCenter(arguments: Map<String, Any?>): FLTCommonResult<Void> {
        return try {
            sdkCore.getActivity()?.run {
                IxriZaAccount.showUserCenter(this)
            }
            FLTCommonResult.SUCCESS
        } catch (e: Exception) {
            FLTCommonResult.failure(e)
        }
    }

    suspend fun showUserCenterMobileBindView(arguments: Map<String, Any?>): FLTCommonResult<Void> {
        return try {
            sdkCore.getActivity()?.run {
                IxriZaAccount.showUserCenterMobileBindView(this)
            }
            FLTCommonResult.SUCCESS
        } catch (e: Exception) {
            FLTCommonResult.failure(e)
        }
    }

    suspend fun showUserCenterPersonalInfoView(arguments: Map<String, Any?>): FLTCommonResult<Void> {
        return try {
            sdkCore.getActivity()?.run {
                IxriZaAccount.showUserCenterPersonalInfoView(this)
            }
            FLTCommonResult.SUCCESS
        } catch (e: Exception) {
            FLTCommonResult.failure(e)
        }
    }

    /**
     * Turns the callback-based IxriZaAccount.getPersonalInfo into a suspend call. The coroutine
     * resumes when the callback runs, which ignores the Boolean flag and sends a null string as
     * "". Without an activity it resumes at once with CODE_FAILURE.
     */
    suspend fun getPersonalInfo(arguments: Map<String, Any?>): FLTCommonResult<String> =
        suspendCoroutine { continuation ->
            try {
                val activity: Activity? = sdkCore.getActivity()
                if (activity != null) {
                    IxriZaAccount.getPersonalInfo(activity) { _: Boolean, s: String? ->
                        continuation.resume(
                            FLTCommonResult.stringData(s ?: "")
                        )
                    }
                } else {
                    continuation.resume(FLTCommonResult(FLTCommonResult.CODE_FAILURE))
                }
            } catch (e: Exception) {
                continuation.resume(FLTCommonResult.failure(e))
            }

        }
}
