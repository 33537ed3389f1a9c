/*
 * Runs an emulator check on a background coroutine using the server's fingerprint rule and then
 * reports the device fingerprint. When an emulator is flagged, device features are posted to the
 * user-center API and the callback gets whether that post succeeded. A failed post also raises the
 * login-failure prompt.
 */
package com.ixriza.sdk.user.base

import android.app.Activity
import com.ixriza.sdk.component.daemon.IxriZaDaemonUtil
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.core.http.SdkHttpResultHandler
import com.ixriza.sdk.core.http.SdkRequestBodyFactory
import com.ixriza.sdk.core.http.model.HttpResult
import com.ixriza.sdk.core.provider.ReportProvider
import com.ixriza.sdk.core.serverconfig.ServerConfigManager
import com.ixriza.sdk.core.util.SdkScope
import com.ixriza.sdk.user.base.R as BaseR
import com.ixriza.sdk.user.base.http.UserBaseApiService
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.launch
import retrofit2.Retrofit

object DeviceManager {

    @JvmStatic
    fun checkEmulator(activity: Activity, callback: (Boolean) -> Unit) {
        SdkScope.launch {
            // A non-emulator yields true at once. Otherwise collect decides: a successful upload
            // gives true and an HTTP error gives false.
            val result = if (!IxriZaDaemonUtil.isEmulator(ServerConfigManager.instance.serverConfig.fpRule)) {
                true
            } else {
                collect(activity)
            }
            callback.invoke(result)
            // Runs after the callback on both branches, so the fingerprint is reported whatever
            // the result.
            reportFingerprint()
        }
    }

    private suspend fun collect(activity: Activity): Boolean {
        val fp = IxriZaDaemonUtil.getFeatures(true)
        val observable = ucApiService.collectDeviceInfo(
            SdkRequestBodyFactory.createRequestBodyForUC(fp)
        )
        // onSuccess only wraps the raw string; the caller checks the result type, not its content.
        val handler = object : SdkHttpResultHandler<String>(observable, false) {
            override fun onSuccess(response: String): HttpResult.Success<String> {
                return HttpResult.Success(response)
            }
        }
        val result = handler.execute()

        if (result is HttpResult.Error) {
            LoginManager.getInstance().handleRemoteLoginFail(
                false,
                activity,
                BaseR.string.sdk_warning_title,
                StringFog.decrypt(""),
                IxriZaCore.applicationContext.getString(BaseR.string.sdk_hint_login_failed),
                BaseR.string.sdk_hint_login_failed,
                true,
                false
            )
        }

        return result is HttpResult.Success<*>
    }

    /**
     * Created on first use, so UserRequestManager must be configured before an emulator is first
     * flagged.
     */
    private val ucApiService by lazy {
        Retrofit.Builder().apply {
            baseUrl(UserRequestManager.instance.getBaseUrl())
            client(UserRequestManager.instance.getApiClient())
            addConverterFactory(UserRequestManager.instance.getConverterFactory())
            addCallAdapterFactory(UserRequestManager.instance.getCallAdapterFactory())
        }.build().create(UserBaseApiService::class.java)
    }

    private fun reportFingerprint() {
        val features = IxriZaDaemonUtil.getFeatures(false)
        val dataMap = mapOf(StringFog.decrypt("") to features)
        ReportProvider.reportBusinessDataToKafka(
            StringFog.decrypt(""),
            StringFog.decrypt(""),
            dataMap
        )
    }
}
