package com.ixriza.sdk.user.facebook;

import com.ixriza.sdk.billing.model.PayInfo;
import com.ixriza.sdk.core.util.GsonUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/** Request bodies of the billing server: the parameters as a JSON object. */
public final class RequestParamsUtil {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static RequestBody build(Map<String, Object> params) {
        return RequestBody.create(GsonUtil.toJsonStr(params), JSON);
    }

    /** A billing report: the Kafka topic, the report's module, its data and the order's PayInfo. */
    public static RequestBody buildReportParams(String topic, String module, Map<String, Object> params, PayInfo payInfo) {
        Map<String, Object> body = new HashMap<>(4);
        body.put("topic", topic);
        body.put("module", module);
        body.put("params", params);
        body.put("payInfo", payInfo);
        return build(body);
    }
}
