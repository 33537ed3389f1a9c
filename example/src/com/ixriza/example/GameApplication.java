package com.ixriza.example;

import android.content.Intent;

import com.ixriza.sdk.entry.IxriZaApplication;
import com.ixriza.sdk.stub.AccountBackend;

import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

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
        // The long link's MQTT client (Paho) binds to its MqttService, declared in the manifest.
        // Android would create the service and hand its binder to the client; Robolectric is told
        // which binder answers that binding.
        Intent mqtt = new Intent(this, MqttService.class);
        Shadows.shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(mqtt,
                mqtt.getComponent(), Robolectric.setupService(MqttService.class).onBind(mqtt));
        super.onCreate();
    }
}
