package io.flutter.embedding.android;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

/**
 * Stand-in for the Flutter engine's FlutterView (the engine is not served): the view the engine
 * draws in. Nothing draws here; a transparent one lets the activity show through, as Flutter does.
 */
public class FlutterView extends FrameLayout {

    public final RenderMode renderMode;
    public final TransparencyMode transparencyMode;

    public FlutterView(Context context, RenderMode renderMode, TransparencyMode transparencyMode) {
        super(context);
        this.renderMode = renderMode;
        this.transparencyMode = transparencyMode;
        if (transparencyMode == TransparencyMode.transparent) {
            setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
