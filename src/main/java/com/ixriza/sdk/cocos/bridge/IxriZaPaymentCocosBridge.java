/*
 * Forwards payment requests from the Cocos layer to IxriZaPayment and sends each result back
 * through IxriZaCocosBridge.SDK2Cocos, tagged with the request body it answers. Init, purchase and
 * subscribe store their body in the shared static field, and the single callback answers against
 * whatever that field holds when it fires. Product-list calls instead capture their own body in a
 * per-call listener, so they never touch the shared field. Any exception in a handler is sent back
 * through SDK2CocosError with code Fail.
 */
package com.ixriza.sdk.cocos.bridge;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixriza.sdk.billing.IxriZaPayment;
import com.ixriza.sdk.billing.model.PayInfo;
import com.ixriza.sdk.billing.model.ProductInfo;
import com.ixriza.sdk.cocos.bridge.bean.CocosResult;
import com.ixriza.sdk.component.util.ExtensionsKt;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.util.GsonUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Bridges Cocos payment calls to IxriZaPayment. One PurchaseCallback serves every flow, so its
 * replies go to whichever request init, purchase or subscribe stored last.
 */
public class IxriZaPaymentCocosBridge {

    /**
     * Written by init, purchase and subscribe and read by the shared callback; volatile so a
     * callback running on another thread sees the latest body.
     */
    private static volatile JSONObject requestBody;

    /**
     * Raw payInfo JSON text from the last cocos_purchase, echoed back in onComplete;
     * cocos_subscribe does not update it, so a subscribe result carries the text of the last
     * purchase, or null if none was made.
     */
    private static String payInfo;

    private static IxriZaPayment.PurchaseCallback callback = new IxriZaPayment.PurchaseCallback() {
        @Override
        public void onInit() {
            CocosResult result = new CocosResult();
            result.setAction("init");
            IxriZaCocosBridge.SDK2Cocos(getRequestBody(), result);
        }

        @Override
        public void requestBizInfo() {
            CocosResult result = new CocosResult();
            result.setAction("requestBizInfo");
            // No handler in this class stores a body before bizInfo is requested, so this answers
            // the last init, purchase or subscribe request.
            IxriZaCocosBridge.SDK2Cocos(requestBody, result);
        }

        @Override
        public void onComplete(int status, String message) {
            // A plain map rather than a CocosResult, so this reply has no action field, only
            // state, message and payInfo.
            HashMap<String, Object> result = new HashMap<>();
            result.put("state", status);
            result.put("message", message);
            result.put("payInfo", payInfo);
            IxriZaCocosBridge.SDK2Cocos(requestBody, result);
        }
    };

    public static void cocos_init(JSONObject requestBody) {
        ExtensionsKt.tryCatch(() -> {
            JSONObject params = IxriZaCocosBridge.getRequestParams(requestBody);
            // The body is stored before the channel check, so a request without "channel" still
            // replaces the stored body but never calls init and gets no reply.
            setRequestBody(requestBody);
            if (params.has("channel")) {
                int channel = params.optInt("channel");
                IxriZaPayment.init(channel, IxriZaCore.getGameActivity(), callback);
            }
            return null;
        }, e -> {
            IxriZaCocosBridge.SDK2CocosError(IxriZaCocosBridge.BridgeErrorCode.Fail, e.getMessage());
            return null;
        });

    }

    public static void cocos_onBizInfoResponse(JSONObject requestBody) {
        ExtensionsKt.tryCatch(() -> {
            JSONObject params = IxriZaCocosBridge.getRequestParams(requestBody);
            // Does not store its body; any later callback still answers the request stored
            // earlier.
            IxriZaPayment.onBizInfoResponse(params.optString("bizInfo"));
            return null;
        }, e -> {
            IxriZaCocosBridge.SDK2CocosError(IxriZaCocosBridge.BridgeErrorCode.Fail, e.getMessage());
            return null;
        });
    }

    public static void cocos_purchase(JSONObject requestBody) {
        ExtensionsKt.tryCatch(() -> {
            JSONObject params = IxriZaCocosBridge.getRequestParams(requestBody);
            // Stored before parsing, so if parsing throws, this field is already updated while
            // requestBody still points at the previous request.
            payInfo = params.optString("payInfo", "");
            // The local PayInfo shadows the static String field, which is why the field is named
            // through the class here.
            PayInfo payInfo = GsonUtil.fromJsonStr(IxriZaPaymentCocosBridge.payInfo, PayInfo.class);
            // Must run before purchase so that the callback fired by purchase answers this request
            // and not an earlier one.
            setRequestBody(requestBody);
            IxriZaPayment.purchase(payInfo);
            return null;
        }, e -> {
            IxriZaCocosBridge.SDK2CocosError(IxriZaCocosBridge.BridgeErrorCode.Fail, e.getMessage());
            return null;
        });
    }

    public static void cocos_requestProductList(JSONObject requestBody) {
        ExtensionsKt.tryCatch(() -> {
            JSONObject params = IxriZaCocosBridge.getRequestParams(requestBody);
            // "productIds" is expected to be a JSON array of strings; the reply map is captured
            // per call, so overlapping list requests each answer their own body.
            IxriZaPayment.requestProductList(new Gson().fromJson(params.optString("productIds"), new TypeToken<List<String>>() {
            }.getType()), (isSuccess, products) -> {
                HashMap<Object, Object> result = new HashMap<>();
                result.put("isSuccess", isSuccess);
                result.put("products", products);
                IxriZaCocosBridge.SDK2Cocos(requestBody, result);
            });
            return null;
        }, e -> {
            IxriZaCocosBridge.SDK2CocosError(IxriZaCocosBridge.BridgeErrorCode.Fail, e.getMessage());
            return null;
        });
    }

    public static void cocos_requestSubscribeProductList(JSONObject requestBody) {
        ExtensionsKt.tryCatch(() -> {
            JSONObject params = IxriZaCocosBridge.getRequestParams(requestBody);
            IxriZaPayment.requestSubscriptionProductList(new Gson().fromJson(params.optString("productIds"), new TypeToken<List<String>>() {
            }.getType()), new IxriZaPayment.ProductCallback() {
                @Override
                public void onComplete(boolean isSuccess, List<ProductInfo> products) {
                    // Capacity 2 with load factor 1.0 fits exactly the two entries without a
                    // resize.
                    HashMap<Object, Object> result = new HashMap<>(2, 1.0F);
                    result.put("isSuccess", isSuccess);
                    result.put("products", products);
                    IxriZaCocosBridge.SDK2Cocos(requestBody, result);
                }
            });
            return null;
        }, e -> {
            IxriZaCocosBridge.SDK2CocosError(IxriZaCocosBridge.BridgeErrorCode.Fail, e.getMessage());
            return null;
        });
    }

    public static void cocos_restoreTransaction(JSONObject requestBody) {
        ExtensionsKt.tryCatch(() -> {
            // The request body is not stored or used, so no reply from this class is tied to this
            // call.
            IxriZaPayment.restoreTransaction();
            return null;
        }, e -> {
            IxriZaCocosBridge.SDK2CocosError(IxriZaCocosBridge.BridgeErrorCode.Fail, e.getMessage());
            return null;
        });
    }

    public static void cocos_openSubsProductView(JSONObject requestBody) {
        ExtensionsKt.tryCatch(() -> {
            JSONObject params = IxriZaCocosBridge.getRequestParams(requestBody);
            // A missing "channel" yields 0 from optInt.
            IxriZaPayment.openSubsManagePage(params.optInt("channel"), IxriZaCore.getGameActivity());
            return null;
        }, e -> {
            IxriZaCocosBridge.SDK2CocosError(IxriZaCocosBridge.BridgeErrorCode.Fail, e.getMessage());
            return null;
        });
    }

    public static void cocos_subscribe(JSONObject requestBody) {
        ExtensionsKt.tryCatch(() -> {
            JSONObject params = IxriZaCocosBridge.getRequestParams(requestBody);
            PayInfo purchaseInfo = GsonUtil.fromJsonStr(params.optString("payInfo"), PayInfo.class);
            // As in purchase, the body is stored before subscribe so the shared callback replies
            // to this request.
            setRequestBody(requestBody);
            IxriZaPayment.subscribe(purchaseInfo);
            return null;
        }, e -> {
            IxriZaCocosBridge.SDK2CocosError(IxriZaCocosBridge.BridgeErrorCode.Fail, e.getMessage());
            return null;
        });
    }

    private static JSONObject getRequestBody() {
        return requestBody;
    }

    private static void setRequestBody(JSONObject jsonObject) {
        IxriZaPaymentCocosBridge.requestBody = jsonObject;
    }
}
