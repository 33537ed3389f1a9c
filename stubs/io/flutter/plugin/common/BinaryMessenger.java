package io.flutter.plugin.common;

/**
 * Stand-in for the Flutter engine's BinaryMessenger (the engine is not served). The real one
 * carries encoded messages; this one carries the method calls of the channels as they are.
 */
public interface BinaryMessenger {

    /** Native side: the handler of the calls Dart makes on the channel (null removes it). */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Native to Dart: the call goes to the Dart side's handler of the channel, its reply to callback. */
    void send(String channel, MethodCall call, MethodChannel.Result callback);
}
