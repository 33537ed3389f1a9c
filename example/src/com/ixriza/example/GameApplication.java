package com.ixriza.example;

import com.ixriza.sdk.entry.IxriZaApplication;
import com.ixriza.sdk.stub.AccountBackend;

/**
 * The example game's Application. Extending IxriZaApplication is all a game does to start the
 * SDK: its onCreate reads assets/onemt-sdk-config.json and sets up the SDK's core.
 */
public class GameApplication extends IxriZaApplication {

    @Override
    public void onCreate() {
        // The SDK's account backend can't be had on this machine; its stand-in answers on
        // localhost, where the config's "uc" URL host points (and the "report" host, for the
        // report backend's stand-in on the same server).
        try {
            AccountBackend.start();
        } catch (IllegalStateException e) {
            // The port is taken: the account calls will fail as with no network; the start goes on.
            e.printStackTrace();
        }
        super.onCreate();
    }
}
