/*
 * Builds native PlatformPanel views when Flutter embeds a platform view; creation arguments are
 * decoded with the standard message codec.
 */
package com.ixriza.sdk.flutter.core;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;
import io.flutter.plugin.common.StandardMessageCodec;

import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

public final class NativeViewFactory extends PlatformViewFactory {

    public NativeViewFactory() {
        super(StandardMessageCodec.INSTANCE);
    }

    public PlatformView create(Context context, int viewId, Object args) {
        Intrinsics.checkNotNullParameter(context, "context");
        new StringBuilder().append("create:").append(viewId).append(" args:").append(args);
        // The decoded arguments are expected to be a map; null passes through the cast unchanged,
        // and any other type fails with ClassCastException.
        Map map = (Map) args;
        return new PlatformPanel(context, viewId, map);
    }
}
