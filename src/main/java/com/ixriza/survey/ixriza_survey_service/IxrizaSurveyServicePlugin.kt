package com.ixriza.survey.ixriza_survey_service

import android.os.Build
import com.ixriza.sdk.flutter.core.OMTSDKCore
import io.flutter.plugin.common.MethodCall
import com.ixriza.survey.FLTSDKSurveyService
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler

/** IxrizaSurveyServicePlugin */
class IxrizaSurveyServicePlugin : FlutterPlugin, MethodCallHandler {
  // The MethodChannel that will the communication between Flutter and native Android
  //
  // This local reference serves to register the plugin with the Flutter Engine and unregister it
  // when the Flutter Engine is detached from the Activity
  private lateinit var channel: MethodChannel

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "ixriza_survey_service")
    channel.setMethodCallHandler(this)
    // Registers a constructor reference so the core can create the service. IxrizaSurvey finds it
    // through its serviceName, "SurveyService".
    OMTSDKCore.getInstance(flutterPluginBinding.applicationContext).registerService(::FLTSDKSurveyService)
  }

  override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
    // This channel answers only getPlatformVersion. Survey traffic goes through the service
    // registered above.
    if (call.method == "getPlatformVersion") {
      result.success("Android ${Build.VERSION.RELEASE}")
    } else {
      result.notImplemented()
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    // Only the channel handler is cleared here. The service registration is left as it is.
    channel.setMethodCallHandler(null)
  }
}
