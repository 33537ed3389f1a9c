/*
 * Keeps one engine's plugin registry, DartExecutor, navigation channel and platform view
 * factories, with no Dart VM behind them. The constructor registers the generated plugins, each
 * once per class, calling onAttachedToEngine on each. attachToActivity and detachFromActivity tell
 * the ActivityAware plugins, and the activity binding reads the current activity at each call.
 * destroy detaches them all and empties the registry.
 */
package io.flutter.embedding.engine;

import android.app.Activity;
import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.embedding.engine.systemchannels.NavigationChannel;
import io.flutter.plugin.platform.PlatformViewFactory;
import io.flutter.plugin.platform.PlatformViewRegistry;
import io.flutter.plugins.GeneratedPluginRegistrant;

/**
 * Stand-in for the Flutter engine's FlutterEngine (the engine is not served). It has no Dart VM:
 * its DartExecutor carries the channels' calls to whoever plays Dart. Like the real engine it
 * registers the app's plugins on creation (GeneratedPluginRegistrant), attaches them, and tells
 * the ActivityAware ones when a FlutterFragment shows it in an activity.
 */
public class FlutterEngine {

    private final Context applicationContext;
    private final DartExecutor dartExecutor = new DartExecutor();
    private final NavigationChannel navigationChannel = new NavigationChannel(dartExecutor);
    private final Map<String, PlatformViewFactory> viewFactories = new LinkedHashMap<>();
    private final PlatformViewRegistry platformViewRegistry = (viewTypeId, factory) -> {
        if (viewFactories.containsKey(viewTypeId)) {
            return false;
        }
        viewFactories.put(viewTypeId, factory);
        return true;
    };
    private final Plugins plugins;
    private Activity activity;

    public FlutterEngine(Context context) {
        applicationContext = context.getApplicationContext();
        plugins = new Plugins();
        GeneratedPluginRegistrant.registerWith(this);
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }

    public NavigationChannel getNavigationChannel() {
        return navigationChannel;
    }

    public PlatformViewFactory getPlatformViewFactory(String viewTypeId) {
        return viewFactories.get(viewTypeId);
    }

    /** The ActivityAware plugins learn the activity the engine's view is shown in. */
    public void attachToActivity(Activity activity) {
        if (this.activity == activity) {
            return;
        }
        detachFromActivity();
        this.activity = activity;
        for (FlutterPlugin plugin : plugins.plugins.values()) {
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onAttachedToActivity(plugins.activityBinding);
            }
        }
    }

    public void detachFromActivity() {
        if (activity == null) {
            return;
        }
        for (FlutterPlugin plugin : plugins.plugins.values()) {
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onDetachedFromActivity();
            }
        }
        activity = null;
    }

    /** Detaches every plugin; the engine can't be used afterwards. */
    public void destroy() {
        detachFromActivity();
        plugins.removeAll();
    }

    private final class Plugins implements PluginRegistry {
        final Map<Class<? extends FlutterPlugin>, FlutterPlugin> plugins = new LinkedHashMap<>();
        final FlutterPlugin.FlutterPluginBinding binding = new FlutterPlugin.FlutterPluginBinding(
                applicationContext, FlutterEngine.this, dartExecutor, platformViewRegistry,
                assetFileName -> "flutter_assets/" + assetFileName);
        final ActivityPluginBinding activityBinding = () -> activity;

        @Override
        public void add(FlutterPlugin plugin) {
            if (has(plugin.getClass())) {
                return;
            }
            plugins.put(plugin.getClass(), plugin);
            plugin.onAttachedToEngine(binding);
            if (activity != null && plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
            }
        }

        @Override
        public FlutterPlugin get(Class<? extends FlutterPlugin> pluginClass) {
            return plugins.get(pluginClass);
        }

        @Override
        public boolean has(Class<? extends FlutterPlugin> pluginClass) {
            return plugins.containsKey(pluginClass);
        }

        @Override
        public void removeAll() {
            for (FlutterPlugin plugin : plugins.values()) {
                plugin.onDetachedFromEngine(binding);
            }
            plugins.clear();
        }
    }
}
