package com.ixriza.events.ixriza_event_service

import androidx.annotation.NonNull
import com.ixriza.events.FLTSDKEventService
import com.ixriza.sdk.flutter.core.OMTSDKCore
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

/** IxrizaEventServicePlugin */
class IxrizaEventServicePlugin : FlutterPlugin, MethodCallHandler {
    // The MethodChannel that will the communication between Flutter and native Android
    //
    // This local reference serves to register the plugin with the Flutter Engine and unregister it
    // when the Flutter Engine is detached from the Activity
    private lateinit var channel: MethodChannel

    override fun onAttachedToEngine(@NonNull flutterPluginBinding: FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "ixriza_event_service")
        channel.setMethodCallHandler(this)

        // 获得OMTSDKCore实例
        val omtCore = OMTSDKCore.getInstance(flutterPluginBinding.applicationContext)
        // 向OMTSDKCore注册第三方的Service
        omtCore.registerService(::FLTSDKEventService)
    }

    override fun onMethodCall(@NonNull call: MethodCall, @NonNull result: Result) {
        if (call.method == "getPlatformVersion") {
            result.success("Android ${android.os.Build.VERSION.RELEASE}")
        } else {
            result.notImplemented()
        }
    }

    override fun onDetachedFromEngine(@NonNull binding: FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }
}
