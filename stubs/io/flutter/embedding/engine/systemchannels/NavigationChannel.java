package io.flutter.embedding.engine.systemchannels;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;

/**
 * Stand-in for the Flutter engine's NavigationChannel (the engine is not served): tells Dart's
 * navigator to pop or push a route, on the channel "flutter/navigation".
 */
public class NavigationChannel {

    public final MethodChannel channel;

    public NavigationChannel(DartExecutor dartExecutor) {
        channel = new MethodChannel(dartExecutor, "flutter/navigation");
    }

    public void popRoute() {
        channel.invokeMethod("popRoute", null);
    }

    public void pushRoute(String route) {
        channel.invokeMethod("pushRoute", route);
    }
}
