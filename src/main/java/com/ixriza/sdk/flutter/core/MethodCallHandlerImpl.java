/*
 * Keeps one SafeMethodChannel at a time and links it in two ways: as the route for incoming calls
 * to the core, and as an entry in the channel list held by the core. startListening must run
 * before calls can arrive; calling it again first tears down the old channel, and stopListening
 * undoes both links. The core comes from OMTSDKCore.Companion.getInstance, keyed on the
 * application context.
 */
package com.ixriza.sdk.flutter.core;

import android.app.Activity;
import android.content.Context;

import com.ixriza.sdk.component.util.LogUtil;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.TypeIntrinsics;
import io.flutter.plugin.common.MethodCall;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Map;

/**
 * Receives calls on the "com.ixriza.sdk/flutter_core" channel and forwards them to the shared
 * OMTSDKCore, which also keeps a list of live channels.
 */
public final class MethodCallHandlerImpl implements MethodChannel.MethodCallHandler {

    private final String tag;
    private final OMTSDKCore sdkCore;
    private SafeMethodChannel safeMethodChannel;

    public MethodCallHandlerImpl(Context applicationContext, FlutterPlugin.FlutterAssets flutterAssets) {
        Intrinsics.checkNotNullParameter(applicationContext, "applicationContext");
        Intrinsics.checkNotNullParameter(flutterAssets, "flutterAssets");
        this.tag = "FLTMethodCallHandlerImpl";
        this.sdkCore = OMTSDKCore.Companion.getInstance(applicationContext);
    }

    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(result, "result");
        OMTSDKCore sdkCore = this.sdkCore;
        String method = call.method;
        Intrinsics.checkNotNullExpressionValue(method, "call.method");
        // Wraps the raw Flutter Result in SafeResult before handing it on; the method name is
        // passed unchanged, and routing by name happens inside the core.
        sdkCore.onMethodCall(method, (Map)call.arguments(), new SafeResult(result));
    }

    public final void setActivity(Activity activity) {
        this.sdkCore.setActivity(activity);
    }

    public final void startListening(BinaryMessenger messenger) {
        Intrinsics.checkNotNullParameter(messenger, "messenger");
        // Restarting replaces the previous channel after first removing it from the core's list,
        // so no stale entry is left behind.
        if (this.safeMethodChannel != null) {
            stopListening();
        }
        LogUtil.e(this.tag + " flutter startListening");
        SafeMethodChannel methodChannel = new SafeMethodChannel(messenger, "com.ixriza.sdk/flutter_core");
        this.safeMethodChannel = methodChannel;
        Intrinsics.checkNotNull(methodChannel);
        methodChannel.setMethodCallHandler((MethodChannel.MethodCallHandler) this);
        ArrayList sdkMethodChannel = this.sdkCore.getMethodChannel();
        SafeMethodChannel safeMethodChannel = this.safeMethodChannel;
        Intrinsics.checkNotNull(safeMethodChannel);
        // The same object that handles the calls is added to the core's list, so stopListening can
        // later remove that exact entry.
        sdkMethodChannel.add(safeMethodChannel);
    }

    public final void stopListening() {
        // Any repeated call after the first one returns here and does nothing.
        if (this.safeMethodChannel == null) {
            return;
        }
        ArrayList sdkMethodChannel = this.sdkCore.getMethodChannel();
        SafeMethodChannel safeMethodChannel = this.safeMethodChannel;
        TypeIntrinsics.asMutableCollection(sdkMethodChannel).remove(safeMethodChannel);
        SafeMethodChannel methodChannel = this.safeMethodChannel;
        Intrinsics.checkNotNull(methodChannel);
        // Clearing the handler stops incoming calls on this channel from being routed to this
        // object.
        methodChannel.setMethodCallHandler((MethodChannel.MethodCallHandler) null);
        this.safeMethodChannel = null;
    }
}
