/*
 * Runs the SDK's core startup for an activity. It first makes sure an app id and key are present:
 * either a token was already set on IxriZaCore, or the config's appInfo supplies both values. It
 * then sets the language and channel, sets up the URL hosts and loads the server config. Last, it
 * registers the activity and reports signing info and recent process exit reasons. A missing
 * appInfo node, or an empty id or key, logs an event and throws IllegalArgumentException, so none
 * of the later setup runs. init(context) is empty, so all of the work happens in initModule.
 */
package com.ixriza.sdk.core

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.Log
import com.alibaba.android.arouter.facade.annotation.Route
import com.ixriza.sdk.component.logger.IxriZaLogger
import com.ixriza.sdk.component.util.LogUtil
import com.ixriza.sdk.core.config.SDKConfig
import com.ixriza.sdk.core.http.SdkHttpUrlManager
import com.ixriza.sdk.core.manager.AppInfoReportManager
import com.ixriza.sdk.core.serverconfig.ServerConfigManager
import java.util.HashMap
import org.json.JSONObject

/**
 * sdk core 模块服务实现类，负责sdk的核心初始化
 */
@Route(path = "/omt_sdk_core/init")
class CoreModuleService : IModuleService {
    override fun init(context: Context) {

    }

    override fun initModule(activity: Activity, sdkConfig: SDKConfig) {

        if (sdkConfig.appInfo != null) {
            /*如果接入方调用setGameAppToken设置了，就不再读配置文件中的appId和appKey.
             反之则用配置文件中的appId和appKey来调用setGameAppToken*/
            if (TextUtils.isEmpty(IxriZaCore.getGameAppId()) || TextUtils.isEmpty(IxriZaCore.getGameAppKey())) {

                // Reached only when no token was set earlier. Both config values must be
                // non-empty, otherwise the else branch stops startup with an exception.
                if(!TextUtils.isEmpty(sdkConfig.appInfo!!.appId) && !TextUtils.isEmpty(sdkConfig.appInfo!!.appKey)){
                    IxriZaCore.setGameAppToken(sdkConfig.appInfo!!.appId, sdkConfig.appInfo!!.appKey)
                }else{
                    // The logging is wrapped in its own try, so a failure inside the logger is
                    // only printed and cannot replace the IllegalArgumentException thrown below.
                    try {
                        val properties: MutableMap<String, String> = HashMap()
                        properties["where"] = "CoreModuleService|initModule"
                        properties["what"] = "配置文件内容异常，AppId 或 AppKey 为空"
                        IxriZaLogger.logInfo("common", "sdkConfig", properties)
                    } catch (e: Throwable) {
                        LogUtil.e(Log.getStackTraceString(e))
                    }
                    throw IllegalArgumentException("AppId 和 AppKey 不能为空！！！")
                }
            }

            IxriZaCore.initGameLanguage(activity.application)
            // A channel already set on IxriZaCore takes precedence. The config channel is copied
            // only when the current channel is empty and the config's channel is not.
            if (TextUtils.isEmpty(IxriZaCore.getGameChannel()) && !TextUtils.isEmpty(sdkConfig.appInfo!!.channel)) {
                IxriZaCore.setGameChannel(sdkConfig.appInfo!!.channel)
            }
        } else {
            try {
                val properties: MutableMap<String, String> = HashMap()
                properties["where"] = "CoreModuleService|initModule"
                properties["what"] = "配置文件内容异常，appInfo节点错误"
                IxriZaLogger.logInfo("common", "sdkConfig", properties)
            } catch (e: Throwable) {
                LogUtil.e(Log.getStackTraceString(e))
            }
            throw IllegalArgumentException("请检查onemt-sdk-config.json配置文件的appInfo内容是否正确！")
        }
        // These steps run only after the appInfo and token checks have passed.
        SdkHttpUrlManager.init(sdkConfig.urlHosts)
        ServerConfigManager.instance.loadServerConfig()

        IxriZaCore.setupActivity(activity)

        AppInfoReportManager.reportSign(activity.applicationContext)
        reportExitInfo(activity)
    }

    /**
     * On Android 11 and later, reads up to 20 recent exit records for this package (pid 0 means
     * any process) and logs them as one JSON string keyed by timestamp. On older versions it does
     * nothing. Records that share a timestamp overwrite each other in the JSONObject.
     */
    private fun reportExitInfo(context: Context) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            try{
                val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                val exitInfoList = activityManager.getHistoricalProcessExitReasons(context.packageName, 0, 20)
                if(exitInfoList.isNotEmpty()){
                    LogUtil.i(exitInfoList.toString())
                    // The map will hold a single entry, so a capacity of 2 with load factor 1.0
                    // avoids any resize.
                    val properties: MutableMap<String, Any> = HashMap(2, 1.0f)
                    val jsonObject = JSONObject()
                    exitInfoList.forEach {
                        jsonObject.put(it.timestamp.toString(), it.toString())
                    }
                    properties["exitInfoList"] = jsonObject.toString()
                    IxriZaLogger.logInfo("common", "exitInfo", properties, null)
                }
            }catch (e: Exception){
                e.printStackTrace()
            }
        }
    }
}
