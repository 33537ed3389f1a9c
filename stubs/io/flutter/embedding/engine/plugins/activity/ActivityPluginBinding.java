package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

/** Stand-in for the Flutter engine's ActivityPluginBinding (the engine is not served). */
public interface ActivityPluginBinding {

    Activity getActivity();
}
