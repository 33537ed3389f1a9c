package com.ixriza.example;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ixriza.sdk.billing.IxriZaPayment;
import com.ixriza.sdk.callback.push.LocalPushHandleCallback;
import com.ixriza.sdk.cocos.bridge.IxriZaCocosBridge;
import com.ixriza.sdk.entry.IxriZaFlutter;
import com.ixriza.sdk.entry.IxriZaPush;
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

        // Payment: inited once after the SDK's init, with the game's pay channel (2, the store).
        // The game answers the SDK's request for its business info of a purchase at once.
        IxriZaPayment.init(2, this, new IxriZaPayment.PurchaseCallback() {
            @Override
            public void onInit() {
                paymentInit = "answered";
            }

            @Override
            public void requestBizInfo() {
                IxriZaPayment.onBizInfoResponse("{}");
            }

            @Override
            public void onComplete(int code, String message) {
                status.append("\npayment: " + code + " " + message);
            }
        });

        // Push: the game's listeners for remote pushes and its local notifications, then the push
        // whose notification opened the game, if one did
        IxriZaPush.registerDidReceiveMessageCallback((action, data) -> status.append("\npush " + action + ": " + data));
        IxriZaPush.registerDidReceiveLocalMessageCallback((action, data) ->
                status.append("\nlocal notification " + (action == LocalPushHandleCallback.ACTION_RECEIVE ? "shown" : "tapped") + ": " + data));
        IxriZaPush.checkPushMessage(this, getIntent());
        // Flutter pages: the SDK starts its engine once it is ready; the activity forwards its callbacks
        IxriZaFlutter.initFlutterEngine(true);
    }

    // Flutter pages: the activity's callbacks the SDK's Flutter fragment wants
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        IxriZaFlutter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        IxriZaFlutter.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        IxriZaFlutter.onPostResume();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        IxriZaFlutter.onUserLeaveHint();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        IxriZaFlutter.onTrimMemory(level);
    }

    @Override
    public void onBackPressed() {
        IxriZaFlutter.onBackPressed();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        IxriZaFlutter.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        IxriZaFlutter.onNewIntent(intent);
        IxriZaPush.checkPushMessage(this, intent);
    }

    /** What payment's init answered. */
    String paymentInit = "no answer";
}
