/*
 * Flutter plugin entry that ties the method-call handler to the engine and activity lifecycles. On
 * engine attach it creates the handler, starts listening on the messenger and registers the
 * platform panel view factory. Activity attach and detach pass the current activity to the
 * handler, and engine detach stops listening and drops the handler. Activity callbacks are ignored
 * while no handler exists, so they rely on engine attach having run first. Detach and reattach for
 * configuration changes reuse the ordinary detach and attach paths.
 */
package com.ixriza.sdk.flutter.core;

import android.content.Context;

import com.ixriza.sdk.component.util.LogUtil;
import kotlin.jvm.internal.Intrinsics;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;

import java.io.File;

public final class OneMTSDKCorePlugin implements FlutterPlugin, ActivityAware {

    private final String tag;
    /**
     * Non-null only between engine attach and engine detach.
     */
    private MethodCallHandlerImpl channel;

    public OneMTSDKCorePlugin() {
        this.tag = "OneMTSDKCorePlugin";
    }

    public void onAttachedToActivity(ActivityPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        if (this.channel == null) {
            return;
        }
        MethodCallHandlerImpl methodCallHandlerImpl = this.channel;
        Intrinsics.checkNotNull(methodCallHandlerImpl);
        methodCallHandlerImpl.setActivity(binding.getActivity());
        // getParentFile of the files directory is the app's data directory, so this adds its
        // app_flutter/databases path to the set of files uploaded with logs.
        LogUtil.addUploadLogFiles(new File(binding.getActivity().getFilesDir().getParentFile(), "app_flutter/databases"));
        // getParent returns the same data directory as a path string; the file added is the shared
        // preferences XML under shared_prefs.
        File file = new File(binding.getActivity().getFilesDir().getParent(), "shared_prefs/FlutterSharedPreferences.xml");
        LogUtil.addUploadLogFiles(file);
    }

    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        Intrinsics.checkNotNullParameter(flutterPluginBinding, "flutterPluginBinding");
        Context applicationContext = flutterPluginBinding.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "flutterPluginBinding.applicationContext");
        FlutterPlugin.FlutterAssets flutterAssets = flutterPluginBinding.getFlutterAssets();
        Intrinsics.checkNotNullExpressionValue(flutterAssets, "flutterPluginBinding.flutterAssets");
        MethodCallHandlerImpl methodCallHandlerImpl = new MethodCallHandlerImpl(applicationContext, flutterAssets);
        this.channel = methodCallHandlerImpl;
        Intrinsics.checkNotNull(methodCallHandlerImpl);
        BinaryMessenger binaryMessenger = flutterPluginBinding.getBinaryMessenger();
        Intrinsics.checkNotNullExpressionValue(binaryMessenger, "flutterPluginBinding.binaryMessenger");
        methodCallHandlerImpl.startListening(binaryMessenger);
        // This view-type string must match the one Dart code requests when it embeds a platform
        // panel.
        flutterPluginBinding.getPlatformViewRegistry().registerViewFactory("com.ixriza.sdk/platform_panel", new NativeViewFactory());
    }

    public void onDetachedFromActivity() {
        if (this.channel == null) {
            return;
        }
        MethodCallHandlerImpl methodCallHandlerImpl = this.channel;
        Intrinsics.checkNotNull(methodCallHandlerImpl);
        // Passing null leaves the core without a current activity until the next attach.
        methodCallHandlerImpl.setActivity(null);
    }

    public void onDetachedFromActivityForConfigChanges() {
        onDetachedFromActivity();
    }

    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        if (this.channel == null) {
            return;
        }
        MethodCallHandlerImpl methodCallHandlerImpl = this.channel;
        Intrinsics.checkNotNull(methodCallHandlerImpl);
        methodCallHandlerImpl.stopListening();
        // Dropping the handler makes later activity callbacks return early until the next engine
        // attach.
        this.channel = null;
    }

    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        onAttachedToActivity(binding);
    }
}
