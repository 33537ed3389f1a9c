package io.flutter.embedding.android;

/** Stand-in for the Flutter engine's TransparencyMode (the engine is not served). */
public enum TransparencyMode {
    opaque,
    transparent
}
