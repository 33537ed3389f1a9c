package io.flutter.plugin.common;

/**
 * Stand-in for the Flutter engine's StandardMessageCodec (the engine is not served). The stand-in's
 * channels carry values as they are, so this codec encodes nothing; the code names only INSTANCE.
 */
public class StandardMessageCodec implements MessageCodec<Object> {

    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
