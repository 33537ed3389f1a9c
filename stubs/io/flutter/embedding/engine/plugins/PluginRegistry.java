package io.flutter.embedding.engine.plugins;

/** Stand-in for the Flutter engine's PluginRegistry (the engine is not served): an engine's plugins. */
public interface PluginRegistry {

    void add(FlutterPlugin plugin);

    FlutterPlugin get(Class<? extends FlutterPlugin> pluginClass);

    boolean has(Class<? extends FlutterPlugin> pluginClass);

    void removeAll();
}
