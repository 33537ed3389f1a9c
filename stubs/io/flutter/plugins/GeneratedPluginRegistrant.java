package io.flutter.plugins;

import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;

/**
 * Stand-in for the registrant Flutter's tool generates into an app from the plugins its Dart
 * packages list: here the SDK's core, event and survey plugins. As in the generated one, a plugin
 * that can't be registered is logged and skipped; the classes are named, since the build may lack
 * some of them.
 */
public final class GeneratedPluginRegistrant {

    private static final String[] PLUGINS = {
            "com.ixriza.sdk.flutter.core.OneMTSDKCorePlugin",
            "com.ixriza.events.ixriza_event_service.IxrizaEventServicePlugin",
            "com.ixriza.survey.ixriza_survey_service.IxrizaSurveyServicePlugin",
    };

    public static void registerWith(FlutterEngine flutterEngine) {
        for (String plugin : PLUGINS) {
            try {
                flutterEngine.getPlugins().add((FlutterPlugin) Class.forName(plugin).getDeclaredConstructor().newInstance());
            } catch (Exception e) {
                Log.e("GeneratedPluginRegistrant", "Error registering plugin " + plugin, e);
            }
        }
    }
}
