/*
 * Finishes a Google Play purchase after server verification. A purchase in the purchased state
 * that passed verification is consumed, one that failed is acknowledged unless it already is, and
 * any other state fails at once. Every branch appends status text to one shared StringBuilder,
 * hands it to logFlow for BillingReporter, and ends in a single callback.onComplete call, made
 * either directly or from the billing client's response listener.
 */
package com.ixriza.sdk.billing.internal.google;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.ixriza.sdk.billing.BillingReporter;
import com.ixriza.sdk.billing.internal.BaseBillingFlow;
import com.ixriza.sdk.billing.internal.BaseConsumeFlow;
import com.ixriza.sdk.billing.internal.BasePurchaseWrapper;
import com.ixriza.sdk.billing.internal.ConsumeCallback;
import com.ixriza.sdk.billing.model.PayInfo;

public class GoogleConsumeFlow extends BaseConsumeFlow<Purchase> {

    /**
     * Client used for every consume and acknowledge request; it is set by the constructor and must
     * be non-null, since onConsume calls it without a check.
     */
    public BillingClient billingClient;

    public GoogleConsumeFlow(BaseBillingFlow billingFlow, BillingClient billingClient) {
        super(billingFlow);
        this.billingClient = billingClient;
    }

    @Override
    public void onConsume(BasePurchaseWrapper<Purchase> wrapper,
                          final int verifyResult,
                          final ConsumeCallback callback) {
        final Purchase purchase = wrapper.getPurchase();

        // Status text grows step by step as branches are taken, so the final report shows the path
        // the purchase followed.
        StringBuilder consume = new StringBuilder();

        // check purchase state (1 = purchased)
        if (purchase.getPurchaseState() == 1) {
            consume.append(GoogleCipher.decrypt(""));
            if (verifyResult == 0) { // verified: consume the purchase
                // append returns the same builder, so consumeReport is the same object as consume;
                // the final variable lets the anonymous listener read it, and because nothing is
                // appended after the async call, the report it logs is settled here.
                final StringBuilder consumeReport =
                        consume.append(GoogleCipher.decrypt(""));

                String token = purchase.getPurchaseToken();
                final ConsumeParams consumeParams = ConsumeParams.newBuilder()
                        .setPurchaseToken(token)
                        .build();
                // Consumption runs asynchronously, so onConsume returns before the result arrives;
                // the listener counts only response code 0, the library's OK code, as success.
                billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String outToken) {
                        logFlow(billingResult.getResponseCode(), billingResult.getDebugMessage(),
                                wrapper.getPayInfo(), purchase, consumeReport.toString());
                        // The numeric response code is passed on as a string, for example code 7
                        // becomes "7", together with the library's debug message.
                        callback.onComplete(billingResult.getResponseCode() == 0,
                                String.valueOf(billingResult.getResponseCode()),
                                billingResult.getDebugMessage());
                    }
                });
            } else {        // not verified: only acknowledge the purchase
                consume.append(GoogleCipher.decrypt(""));
                // Acknowledgment is requested only when Google has not already recorded one; the
                // already-acknowledged case skips the network call.
                if (!purchase.isAcknowledged()) {
                    final StringBuilder acknowledgeReport =
                            consume.append(GoogleCipher.decrypt(""));
                    AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
                    // Like consumption, acknowledgment completes asynchronously and succeeds only
                    // on response code 0.
                    billingClient.acknowledgePurchase(acknowledgeParams,
                            new AcknowledgePurchaseResponseListener() {
                                @Override
                                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                    logFlow(billingResult.getResponseCode(), billingResult.getDebugMessage(),
                                            wrapper.getPayInfo(), purchase, acknowledgeReport.toString());

                                    callback.onComplete(billingResult.getResponseCode() == 0,
                                            String.valueOf(billingResult.getResponseCode()),
                                            billingResult.getDebugMessage());
                                }
                            });
                }
                else{
                    // Nothing needs doing here, so the flow logs and completes as a success with
                    // code 0 and an empty message, without contacting the billing client.
                    final StringBuilder acknowledgeReported =
                            consume.append(GoogleCipher.decrypt(""));
                    // already acknowledged
                    logFlow(0, "", wrapper.getPayInfo(), purchase, acknowledgeReported.toString());
                    callback.onComplete(true, String.valueOf(0), "");
                }
            }
        } else {    // purchase is not in the purchased state
            // The raw state number is appended to the report, for example 2 for a pending
            // purchase, and the flow fails with code -1 without any billing call.
            consume.append(GoogleCipher.decrypt("")).append(purchase.getPurchaseState());
            logFlow(-1, "",
                    wrapper.getPayInfo(), purchase, consume.toString());

            callback.onComplete(false, String.valueOf(-1),
                    GoogleCipher.decrypt("") + purchase.getPurchaseState());
        }
    }

    /**
     * Forwards one flow step to BillingReporter with a fixed channel label, the game order number
     * (or an empty string when PayInfo is null) and Google's order id; purchase must not be null.
     */
    public final void logFlow(int channelCheckResult, String channelCheckMsg,
                              PayInfo callbackData, Purchase purchase, String consumeStatus) {

        BillingReporter.logBillingFlow(channelCheckResult, channelCheckMsg,
                GoogleCipher.decrypt(""), (callbackData == null ? "" : callbackData.getGameOrderSn()),
                purchase.getOrderId(), consumeStatus);
    }
}
