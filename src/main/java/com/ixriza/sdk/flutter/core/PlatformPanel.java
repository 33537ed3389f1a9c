package com.ixriza.sdk.flutter.core;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Map;

import io.flutter.plugin.platform.PlatformView;

/**
 * A native panel Dart embeds in its page (view type "com.ixriza.sdk/platform_panel"): an empty
 * container that native code fills; its creation arguments are kept.
 */
public final class PlatformPanel implements PlatformView {

    private final FrameLayout panel;
    private final int viewId;
    private final Map<?, ?> params;

    public PlatformPanel(Context context, int viewId, Map<?, ?> params) {
        this.panel = new FrameLayout(context);
        this.viewId = viewId;
        this.params = params;
    }

    @Override
    public View getView() {
        return panel;
    }

    @Override
    public void dispose() {
        panel.removeAllViews();
    }
}
