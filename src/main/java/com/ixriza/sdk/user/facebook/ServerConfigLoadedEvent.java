package com.ixriza.sdk.user.facebook;

/** Posted on the EventBus once the server's config is kept in ServerConfigManager. */
public class ServerConfigLoadedEvent {
}
