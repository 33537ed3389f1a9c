package com.ixriza.sdk.report.ctk;

import com.google.gson.Gson;
import com.ixriza.ctk.CTKLibrary;
import com.ixriza.sdk.component.util.EncryptUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

/**
 * Signs a CTK request: the params plus appid, ts (seconds) and sign = md5(appid + ts + appKey).
 */
public final class RequestSigner {

    private RequestSigner() {
    }

    /** The signed params, for a query. */
    public static Map<String, Object> signParams(Map<String, Object> params, Gson gson) {
        Map<String, Object> signed = new HashMap<>();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // a query takes text: nested values go as JSON
                Object value = entry.getValue();
                signed.put(entry.getKey(), value instanceof Map || value instanceof Iterable ? gson.toJson(value)
                        : String.valueOf(value));
            }
        }
        return sign(signed);
    }

    /** The signed params, as a JSON body. */
    public static RequestBody buildSignedParams(Map<String, Object> params, Gson gson) {
        return RequestBodyFactory.create(sign(new HashMap<>(params)), gson);
    }

    private static Map<String, Object> sign(Map<String, Object> params) {
        CTKLibrary ctk = CTKLibrary.getInstance();
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        params.put("appid", ctk.getAppId());
        params.put("ts", ts);
        params.put("sign", EncryptUtil.md5(ctk.getAppId() + ts + ctk.getAppKey()));
        return params;
    }
}
