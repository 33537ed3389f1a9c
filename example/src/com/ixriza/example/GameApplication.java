package com.ixriza.example;

import com.ixriza.sdk.entry.IxriZaApplication;

/**
 * The example game's Application. Extending IxriZaApplication is all a game does to start the
 * SDK: its onCreate reads assets/onemt-sdk-config.json and sets up the SDK's core.
 */
public class GameApplication extends IxriZaApplication {
}
