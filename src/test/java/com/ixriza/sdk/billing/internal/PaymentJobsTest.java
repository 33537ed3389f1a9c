package com.ixriza.sdk.billing.internal;

import static com.ixriza.sdk.MainLooperAwait.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.Purchase;
import com.ixriza.example.GameActivity;
import com.ixriza.sdk.billing.IxriZaPayment;
import com.ixriza.sdk.billing.internal.google.RestoreOrderFilter;
import com.ixriza.sdk.billing.internal.repository.CacheManager;
import com.ixriza.sdk.billing.model.PayInfo;
import com.ixriza.sdk.core.util.GsonUtil;
import com.ixriza.sdk.stub.BillingBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Payment from the example game's start (which inits payment), with the store's flow
 * (GoogleBillingFlow) and the billing server's stand-in. No store is installed under Robolectric;
 * a paid purchase can only be made here, from the store's JSON.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {

    private static final String PURCHASE_JSON = "{\"orderId\":\"GPA.3333-0001\",\"packageName\":\"com.ixriza.example\","
            + "\"productId\":\"gem_100\",\"purchaseTime\":1,\"purchaseState\":0,\"purchaseToken\":\"token-1\","
            + "\"obfuscatedProfileId\":\"order-1\",\"acknowledged\":false}";

    private Activity activity;
    private final AtomicBoolean inited = new AtomicBoolean();
    private final List<Integer> codes = new Vector<>();
    private GoogleBillingFlow flow;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        flow = new GoogleBillingFlow();
        flow.purchaseCallback = new PurchaseCallbackProxy(new IxriZaPayment.PurchaseCallback() {
            @Override
            public void onInit() {
                inited.set(true);
            }

            @Override
            public void requestBizInfo() {
            }

            @Override
            public void onComplete(int code, String message) {
                codes.add(code);
            }
        });
    }

    private static PayInfo payInfo(String productId, String gameOrderSn) {
        return GsonUtil.fromJsonStr("{\"productId\":\"" + productId + "\",\"gameOrderSn\":\"" + gameOrderSn
                + "\",\"goodsId\":\"gems\",\"goodsAmount\":\"0.99\"}", PayInfo.class);
    }

    /** The game's order cached before the store is asked, and the store's paid purchase of it. */
    private List<BasePurchaseWrapper<Purchase>> paidPurchase(int times) throws Exception {
        flow.saveCache(GooglePurchaseWrapper.fromPayInfo(payInfo("gem_100", "order-1")));
        await(() -> !CacheManager.getInstance().queryValue("order-1").isEmpty());
        Purchase purchase = new Purchase(PURCHASE_JSON, "signature");
        return GooglePurchaseWrapper.queryWrappers(flow.getBillingRepository(),
                Collections.nCopies(times, purchase), 0);
    }

    @Test
    public void withoutAStoreInitAnswersAndOnlyValidPurchasesReachTheStore() {
        // The game's init ran; the channels' flow class names are hidden (empty), so the
        // reflective load finds no flow for any channel.
        assertTrue(BillingManager.getInstance().initialized);
        assertTrue(BillingManager.getInstance().flows.isEmpty());

        flow.init(activity, flow.purchaseCallback);
        await(inited::get);

        flow.purchase(payInfo("", "order-2"));
        flow.purchase(payInfo("gem_100", "order-2"));
        await(() -> !codes.isEmpty());
        // The store can't be reached, so the product isn't found; the invalid one never got there.
        assertEquals(Collections.singletonList(1), codes);
    }

    @Test
    public void aPurchaseTheServerRejectsKeepsItsCacheEntry() throws Exception {
        List<BasePurchaseWrapper<Purchase>> wrappers = paidPurchase(1);
        assertEquals("gems", wrappers.get(0).getPayInfo().getGoodsId());
        BillingBackend.get().orderPaid("GPA.3333-0001");
        int before = BillingBackend.get().requests("validatePurchase");

        flow.createValidateFlow(null).processPurchases(wrappers, wrappers.get(0).getPayInfo(), true);
        await(() -> !codes.isEmpty());

        // The check's parameter names are hidden (empty), so the request carries one value and
        // no order: the server can't confirm it.
        assertEquals(Collections.singletonList(100), codes);
        assertEquals(before + 1, BillingBackend.get().requests("validatePurchase"));
        assertFalse(CacheManager.getInstance().queryValue("order-1").isEmpty());
    }

    @Test
    public void restoreHandsEachUnfinishedOrderToTheCheckOnce() throws Exception {
        final List<BasePurchaseWrapper<Purchase>> unfinished = paidPurchase(2);
        int before = BillingBackend.get().requests("validatePurchase");

        // The store has none (no store here), then the test plays one with the same purchase listed twice.
        flow.submitRestoreFlow(flow.createRestoreFlow(null, false));
        BaseRestoreFlow<Purchase> restore = new BaseRestoreFlow<Purchase>(flow, payInfo("gem_100", "order-1"), false) {
            @Override
            public List<BasePurchaseWrapper<Purchase>> queryUnConsumedPurchases() {
                return unfinished;
            }
        };
        restore.addOrderFilter(new RestoreOrderFilter());
        flow.submitRestoreFlow(restore);
        await(() -> !codes.isEmpty());

        assertEquals(before + 1, BillingBackend.get().requests("validatePurchase"));
        assertEquals(Arrays.asList(100), codes);
    }
}
