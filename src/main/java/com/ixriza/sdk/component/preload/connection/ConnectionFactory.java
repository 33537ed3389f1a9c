package com.ixriza.sdk.component.preload.connection;

/** Makes the connections the preload engine (v1) downloads with. */
public interface ConnectionFactory {
    PreloadConnection create();
}
