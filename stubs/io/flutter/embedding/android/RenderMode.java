package io.flutter.embedding.android;

/** Stand-in for the Flutter engine's RenderMode (the engine is not served). */
public enum RenderMode {
    surface,
    texture,
    image
}
