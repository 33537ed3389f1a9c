package io.flutter.plugin.common;

/** Stand-in for the Flutter engine's MessageCodec (the engine is not served): the type only. */
public interface MessageCodec<T> {
}
