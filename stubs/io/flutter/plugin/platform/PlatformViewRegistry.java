package io.flutter.plugin.platform;

/** Stand-in for the Flutter engine's PlatformViewRegistry (the engine is not served). */
public interface PlatformViewRegistry {

    /** Registers the factory of a view type Dart embeds; false when the type is taken. */
    boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory);
}
