package com.ixriza.example;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ixriza.sdk.cocos.bridge.IxriZaCocosBridge;
import com.ixriza.sdk.entry.OneMTSDK;

import org.json.JSONObject;

/**
 * The example game's main screen. Like a game, it initialises the SDK from its activity: init
 * (the SDK's modules), then initThirdParty (the consent-bound modules; the game passes its
 * third-party options, none here). The screen shows what the SDK answered.
 */
public class GameActivity extends FragmentActivity {

    TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        status = new TextView(this);
        setContentView(status);
        OneMTSDK.init(this);
        status.setText("SDK basically initialised: " + OneMTSDK.isBasicallyInitialized());
        OneMTSDK.initThirdParty(this, new JSONObject(), () ->
                status.append("\nSDK fully initialised: " + OneMTSDK.isFullyInitialized()));
        // A Cocos game: its script reaches the SDK through the script bridge.
        IxriZaCocosBridge.init();
    }
}
