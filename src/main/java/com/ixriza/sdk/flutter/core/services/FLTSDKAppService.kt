/*
 * Exposes app, device, configuration and utility queries from the native SDK to Flutter as named
 * method-channel handlers. The init block binds each Flutter method name to a suspend handler;
 * every handler takes the call's argument map and wraps its answer in an FLTCommonResult. Most
 * getters read from IxriZaCore, AccountProvider, IxriZaIdentifier or the config managers and send
 * an empty string in place of null, so Flutter receives a string. Permission requests suspend
 * until the permission callback resumes them, and asset requests copy a bundled asset into app
 * storage once and reuse that copy afterwards.
 */
package com.ixriza.sdk.flutter.core.services

import android.content.Context
import com.ixriza.sdk.component.permission.PermissionManager
import com.ixriza.sdk.component.util.FileIOUtils
import com.ixriza.sdk.component.util.LogUtil
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.core.config.SDKConfigManager
import com.ixriza.sdk.core.http.OneMTSDKHttpEnvironment
import com.ixriza.sdk.core.provider.AccountProvider
import com.ixriza.sdk.core.serverconfig.ServerConfigManager
import com.ixriza.sdk.core.util.GsonUtil
import com.ixriza.sdk.flutter.core.FLTCommonResult
import com.ixriza.sdk.flutter.core.FLTSDKService
import com.ixriza.sdk.flutter.core.FlutterManager
import com.ixriza.sdk.flutter.core.OMTSDKCore
import com.ixriza.sdk.identifier.IxriZaIdentifier
import java.io.File
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject

class FLTSDKAppService(
    applicationContext: Context,
    sdkCore: OMTSDKCore,
) : FLTSDKService(applicationContext, sdkCore) {

    override val serviceName: String = "AppService"

    private val tag = "FLTSDKAppService"

    /**
     * Read from the core once, on first use by getSdkConfig, and cached for the lifetime of this
     * service.
     */
    private val flutterCfg: String? by lazy { sdkCore.flutterCfgValue() }


    init {
        // Each key is the method name Flutter sends, mapped to the handler that answers it; every
        // referenced handler has the same (Map) -> FLTCommonResult shape so they can share one
        // registration call.
        registerFlutterMethodCalls(
            "getAppId" to ::getAppId,
            "getAppKey" to ::getAppKey,
            "getAppBase64Key" to ::getAppBase64Key,
            "getAppChannel" to ::getAppChannel,
            "getSdkVersion" to ::getSdkVersion,
            "getAppVersion" to ::getAppVersion,
            "getDeviceId" to ::getDeviceId,
            "getOriginalId" to ::getOriginalId,
            "getPackageName" to ::getPackageName,
            "getSessionId" to ::getSessionId,
            "getEnvironment" to ::getEnvironment,
            "getSdkConfig" to ::getSdkConfig,
            "getServerConfig" to ::getServerConfig,
            "requestPermission" to ::requestPermission,
            "log" to ::log,
            "isGameReviewing" to ::isGameReviewing,
            "getAndroidAssetFile" to ::getAndroidAssetFile,

            "openFltPage" to ::openFltPage,
            "closeFltPage" to ::closeFltPage
        )
    }

    /**
     * 获取游戏对应的appId
     */
    suspend fun getAppId(arguments: Map<String, Any?>): FLTCommonResult<String> {
        return FLTCommonResult.stringData(IxriZaCore.getGameAppId() ?: "")
    }

    /**
     * 获取游戏对应的appKey
     */
    suspend fun getAppKey(arguments: Map<String, Any?>): FLTCommonResult<String> {
        return FLTCommonResult.stringData(IxriZaCore.getGameAppKey() ?: "")
    }

    suspend fun getAppBase64Key(arguments: Map<String, Any?>): FLTCommonResult<String> {
        return FLTCommonResult.stringData(IxriZaCore.getGameAppKeyBase64() ?: "")
    }

    /**
     * 获取渠道名称
     */
    suspend fun getAppChannel(arguments: Map<String, Any?>): FLTCommonResult<String> {
        // Unlike the other getters, a missing channel falls back to a fixed default channel name
        // instead of an empty string.
        return FLTCommonResult.stringData(IxriZaCore.getGameChannel() ?: "google")
    }

    /**
     * 获取游戏的版本号
     */
    suspend fun getAppVersion(arguments: Map<String, Any?>): FLTCommonResult<String> {
        return FLTCommonResult.stringData(IxriZaCore.getAppVersion() ?: "")
    }

    /**
     * Get the game version.
     */
    private suspend fun getGameVersion(arguments: Map<String, Any?>): FLTCommonResult<String> {
        return FLTCommonResult.stringData(IxriZaCore.getGameVersion() ?: "")
    }

    /**
     * Get the http environment.
     *
     * 10 for debug, 20 for beta, 30 for anything else
     */
    suspend fun getEnvironment(arguments: Map<String, Any?>): FLTCommonResult<Int> {
        return FLTCommonResult(
            FLTCommonResult.CODE_SUCCESS,
            when (IxriZaCore.getHttpEnvironment()) {
                OneMTSDKHttpEnvironment.DEBUG -> 10
                OneMTSDKHttpEnvironment.BETA -> 20
                else -> 30
            }
        )
    }

    /**
     * Get in-sdk id which could identify the user.
     */
    suspend fun getSessionId(arguments: Map<String, Any?>): FLTCommonResult<String> {
        return FLTCommonResult.stringData(AccountProvider.getSessionId() ?: "")
    }

    /**
     * 获取 SDK 的唯一ID
     */
    suspend fun getOriginalId(arguments: Map<String, Any?>): FLTCommonResult<String> {
        return FLTCommonResult.stringData(
            IxriZaIdentifier.getInstance(sdkCore.activity).sdId ?: ""
        )
    }

    /**
     * 获取 每台设备 唯一ID
     */
    suspend fun getDeviceId(arguments: Map<String, Any?>): FLTCommonResult<String> {
        return FLTCommonResult.stringData(
            IxriZaIdentifier.getInstance(sdkCore.activity).deviceId ?: ""
        )
    }

    /**
     * 当前使用SDK版本号
     */
    suspend fun getSdkVersion(arguments: Map<String, Any?>): FLTCommonResult<String> {
        return FLTCommonResult.stringData(IxriZaCore.getSdkVersion() ?: "")
    }

    /**
     * Builds a JSON string of the form {"hosts": {<name>: {name, url, betaUrl, debugUrl,
     * retryUrl}}, "flutterCfg": <string>}, so Flutter can look up each host by its name.
     */
    suspend fun getSdkConfig(arguments: Map<String, Any?>): FLTCommonResult<String> {
        val result = JSONObject()
        val hosts = JSONObject()
        for (i in SDKConfigManager.getSDKConfig().urlHosts) {
            val item = JSONObject()
            item.put("name", i.name)
            item.put("url", i.url)
            item.put("betaUrl", i.betaUrl)
            item.put("debugUrl", i.debugUrl)
            item.put("retryUrl", i.retryUrl)
            // Keyed by host name: if two hosts share a name, JSONObject.put keeps only the later
            // one.
            hosts.put(i.name, item)
        }
        result.put("hosts", hosts)
        // A missing Flutter config is sent as an empty string, so the key is always present in the
        // result.
        result.put(
            "flutterCfg",
            flutterCfg ?: ""
        )
        return FLTCommonResult.stringData(result.toString())
    }

    suspend fun getServerConfig(arguments: Map<String, Any?>): FLTCommonResult<String> {
        // Serializes the whole server config object with Gson into one JSON string.
        return FLTCommonResult.stringData(
            GsonUtil.toJsonStr(ServerConfigManager.instance.serverConfig)
        )
    }

    /**
     * 获取游戏包名
     */
    suspend fun getPackageName(arguments: Map<String, Any?>): FLTCommonResult<String> {
        return FLTCommonResult.stringData(sdkCore.activity?.packageName ?: "")
    }

    suspend fun requestPermission(arguments: Map<String, Any?>): FLTCommonResult<Boolean> {
        return try {
            // Unchecked cast: a missing or non-list value throws here and is reported as
            // CODE_FAILURE by the catch below.
            val permissions = arguments["permissions"] as List<String>
            // Suspends until the callback built by requestPermissionCallback resumes cont with the
            // outcome of the request.
            suspendCancellableCoroutine { cont ->
                PermissionManager.getInstance(applicationContext).request(
                    permissions.toTypedArray(),
                    requestPermissionCallback(cont)
                )
            }
        } catch (e: Exception) {
            FLTCommonResult<Boolean>(FLTCommonResult.CODE_FAILURE)
        }
    }

    suspend fun log(arguments: Map<String, Any?>): FLTCommonResult<*> {
        return try {
            // Each cast throws if its key is missing or holds another type, which makes the call
            // return FAILURE instead of logging.
            val level = arguments["level"] as Int
            val logStr =
                "${arguments["tag"] as String}: ${arguments["message"] as String}"
            // Levels 0 to 3 map to verbose, debug, info and warn; any other value, for example 7
            // or -1, is logged as an error.
            when (level) {
                0 -> LogUtil.v("flt", logStr)
                1 -> LogUtil.d("flt", logStr)
                2 -> LogUtil.i("flt", logStr)
                3 -> LogUtil.w("flt", logStr)
                else -> LogUtil.e("flt", logStr)
            }
            FLTCommonResult.SUCCESS
        } catch (e: Exception) {
            FLTCommonResult.FAILURE
        }
    }

    suspend fun getAndroidAssetFile(arguments: Map<String, Any?>): FLTCommonResult<String> {

        return try {
            // A present but null value stays null and becomes an empty path through the Elvis
            // operators below.
            val filePath = if (arguments.containsKey("filePath")) {
                arguments["filePath"] as String?
            } else {
                ""
            }
            LogUtil.d("getAndroidAssetFile:$filePath")
            val cachePath = applicationContext.filesDir
            val dstFile =
                File(cachePath, filePath?.replace("file:///android_asset/", "") ?: "")
            LogUtil.d("getAndroidAssetFile:$dstFile")
            // A non-empty cached copy is returned without touching the asset; a zero-length file,
            // such as one left by an earlier failed copy, is treated as absent so the copy is
            // tried again.
            if (dstFile.isFile && dstFile.exists() && dstFile.length() > 0) {
                FLTCommonResult(FLTCommonResult.CODE_SUCCESS, dstFile.absolutePath)
            } else {
                // Clears whatever is at the target path and creates missing parent directories
                // before creating the empty target file.
                dstFile.delete()
                dstFile.parentFile?.mkdirs()
                if (dstFile.createNewFile()) {
                    // Streams the asset with the same relative path into the new file; a missing
                    // asset makes open throw, which lands in the catch below.
                    if (FileIOUtils.writeFileFromIS(
                            dstFile, applicationContext.assets.open(
                                filePath?.replace("file:///android_asset/", "") ?: ""
                            )
                        )
                    ) {
                        FLTCommonResult(FLTCommonResult.CODE_SUCCESS, dstFile.absolutePath)
                    } else {
                        // Every failure path still reports CODE_SUCCESS, so callers can tell
                        // failure only from the empty path string.
                        FLTCommonResult(FLTCommonResult.CODE_SUCCESS, "")
                    }
                } else {
                    FLTCommonResult(FLTCommonResult.CODE_SUCCESS, "")
                }
            }
        } catch (e: Exception) {
            FLTCommonResult(FLTCommonResult.CODE_SUCCESS, "")
        }
    }

    /**
     * get the game is in review status or not
     */
    suspend fun isGameReviewing(arguments: Map<String, Any?>): FLTCommonResult<Boolean> {
        return FLTCommonResult(FLTCommonResult.CODE_SUCCESS, IxriZaCore.isGameReviewing())
    }

    suspend fun openFltPage(arguments: Map<String, Any?>): FLTCommonResult<*> {
        // Shows the Flutter page through FlutterManager; closeFltPage below hides it again.
        FlutterManager.setVisibility(true)
        return FLTCommonResult.SUCCESS
    }

    suspend fun closeFltPage(arguments: Map<String, Any?>): FLTCommonResult<*> {
        FlutterManager.setVisibility(false)
        return FLTCommonResult.SUCCESS
    }

}
