package com.ixriza.example;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ixriza.sdk.billing.IxriZaPayment;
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
    }

    /** What payment's init answered. */
    String paymentInit = "no answer";
}
