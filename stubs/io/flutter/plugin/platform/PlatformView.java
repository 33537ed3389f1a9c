package io.flutter.plugin.platform;

import android.view.View;

/** Stand-in for the Flutter engine's PlatformView (the engine is not served): a native view Dart embeds. */
public interface PlatformView {

    View getView();

    void dispose();
}
