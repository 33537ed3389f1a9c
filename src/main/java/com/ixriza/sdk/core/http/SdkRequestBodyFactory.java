/*
 * Builds the JSON request bodies the SDK posts. Fixed client fields taken from IxriZaCore,
 * AppUtil, DateTimeUtil and IxriZaIdentifier are merged with caller header entries. The caller's
 * own parameters are added as one URL-encoded JSON string, and the whole map is signed through
 * SdkHttpUtil.sign before it is serialized. createRequestBody and createRequestBodyForUC fill the
 * header map from SDK and account state and differ only in the isUcRequest flag given to the
 * signer. createCommonRequestBody and createBaseRequestBody follow the same build, sign and
 * serialize order but set partly different base fields.
 */
package com.ixriza.sdk.core.http;

import androidx.annotation.WorkerThread;

import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.component.util.DateTimeUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.StringDecoder;
import com.ixriza.sdk.core.provider.AccountProvider;
import com.ixriza.sdk.identifier.IxriZaIdentifier;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class SdkRequestBodyFactory {

    @WorkerThread
    public static RequestBody createRequestBody(Map<String, Object> params) {
        Map<String, Object> headerParams = new HashMap<>();
        headerParams.put(StringDecoder.decode(""), IxriZaCore.getSdkVersion());
        headerParams.put(StringDecoder.decode(""), AccountProvider.getSessionId());
        headerParams.put(StringDecoder.decode(""), IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getSdId());
        headerParams.put(StringDecoder.decode(""), IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getDeviceId());
        headerParams.put(StringDecoder.decode(""), IxriZaCore.getAppVersion());
        return createRequestBody(headerParams, params, false);
    }

    /**
     * Builds the same header map as createRequestBody, but the signature is computed with
     * isUcRequest set to true.
     */
    @WorkerThread
    public static RequestBody createRequestBodyForUC(Map<String, Object> params) {
        Map<String, Object> headerParams = new HashMap<>();
        headerParams.put(StringDecoder.decode(""), IxriZaCore.getSdkVersion());
        headerParams.put(StringDecoder.decode(""), AccountProvider.getSessionId());
        headerParams.put(StringDecoder.decode(""), IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getSdId());
        headerParams.put(StringDecoder.decode(""), IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getDeviceId());
        headerParams.put(StringDecoder.decode(""), IxriZaCore.getAppVersion());
        return createRequestBody(headerParams, params, true);
    }

    public static RequestBody createRequestBody(Map<String, Object> headerParams, Map<String,
            Object> extParams, boolean isUcRequest) {
        // A null extParams is treated as an empty map, so the body still carries an encoded
        // parameter string. Gson writes "{}" and URL encoding turns it into "%7B%7D".
        return createBaseRequestBody(headerParams, extParams == null ? SdkHttpUtil.encode(
                new HashMap<String, Object>()) : SdkHttpUtil.encode(extParams), isUcRequest);
    }

    /**
     * build base request like startupServer request
     */
    public static RequestBody createCommonRequestBody(Map<String, Object> headerParams, Map<String, Object> bodyParams, boolean isUcRequest) {
        // Unlike createBaseRequestBody, this variant URL-encodes the body parameters itself. Its
        // base fields also include the device id and the SDK version, and it has no review-state
        // field.
        String params = bodyParams == null ? SdkHttpUtil.encode(new HashMap<String,
                Object>()) : SdkHttpUtil.encode(bodyParams);
        Map<String, Object> requestBodyParams = new HashMap<>();

        // baseInfo
        requestBodyParams.put(StringDecoder.decode(""), StringDecoder.decode(""));
        requestBodyParams.put(StringDecoder.decode(""), StringDecoder.decode(""));
        requestBodyParams.put(StringDecoder.decode(""), IxriZaCore.getGameAppId());
        requestBodyParams.put(StringDecoder.decode(""), String.valueOf(DateTimeUtil.getCurrentTimeBySecond()));
        requestBodyParams.put(StringDecoder.decode(""), AppUtil.getPackageName(IxriZaCore.getApplicationContext()));
        requestBodyParams.put(StringDecoder.decode(""), IxriZaCore.getGameLanguageStr());
        requestBodyParams.put(StringDecoder.decode(""), IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getSdId());
        requestBodyParams.put(StringDecoder.decode(""), IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getDeviceId());
        requestBodyParams.put(StringDecoder.decode(""), IxriZaCore.getSdkVersion());

        // Header entries go in after the base fields, so a header key equal to a base key replaces
        // the base value.
        if (headerParams != null && !headerParams.isEmpty()) {
            requestBodyParams.putAll(headerParams);
        }
        // The encoded parameters are put after the merge, so they replace any header entry that
        // has the same key.
        requestBodyParams.put(StringDecoder.decode(""), params);

        // This fixed entry is added before signing, so the signature covers it.
        requestBodyParams.put(StringDecoder.decode(""), StringDecoder.decode(""));
        // The signature covers every entry put so far. It is then added under its own key only
        // when the map does not already hold that key, so an existing value is kept.
        String sign = SdkHttpUtil.sign(requestBodyParams, isUcRequest);
        if (!requestBodyParams.containsKey(StringDecoder.decode(""))) {
            requestBodyParams.put(StringDecoder.decode(""), sign);
        }
        // The body JSON follows HashMap iteration order, while the signature was taken over the
        // key-sorted JSON.
        return RequestBody.create(MediaType.parse(StringDecoder.decode("")), SdkHttpUtil.mapToJsonStr(requestBodyParams));
    }

    /**
     * params is expected to be already URL-encoded; createRequestBody passes the output of
     * SdkHttpUtil.encode here.
     */
    public static RequestBody createBaseRequestBody(Map<String, Object> headerParams,
                                                    String params, boolean isUcRequest) {

        Map<String, Object> requestBodyParams = new HashMap<>();

        // basicInformation
        requestBodyParams.put(StringDecoder.decode(""), StringDecoder.decode(""));
        requestBodyParams.put(StringDecoder.decode(""), StringDecoder.decode(""));
        requestBodyParams.put(StringDecoder.decode(""), IxriZaCore.getGameAppId());
        requestBodyParams.put(StringDecoder.decode(""), String.valueOf(DateTimeUtil.getCurrentTimeBySecond()));
        requestBodyParams.put(StringDecoder.decode(""), AppUtil.getPackageName(IxriZaCore.getApplicationContext()));
        requestBodyParams.put(StringDecoder.decode(""), IxriZaCore.getGameLanguageStr());
        requestBodyParams.put(StringDecoder.decode(""), IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getSdId());
        // This field gets one of two fixed constants, chosen by whether IxriZaCore reports the
        // game as under review.
        requestBodyParams.put(StringDecoder.decode(""), StringDecoder.decode(IxriZaCore.isGameReviewing() ? "" : ""));

        if (headerParams != null && !headerParams.isEmpty()) {
            requestBodyParams.putAll(headerParams);
        }
        requestBodyParams.put(StringDecoder.decode(""), params);

        requestBodyParams.put(StringDecoder.decode(""), StringDecoder.decode(""));
        // Uses the same sign-then-add order as createCommonRequestBody, so the signature never
        // covers its own entry.
        String sign = SdkHttpUtil.sign(requestBodyParams, isUcRequest);
        if (!requestBodyParams.containsKey(StringDecoder.decode(""))) {
            requestBodyParams.put(StringDecoder.decode(""), sign);
        }

        return RequestBody.create(MediaType.parse(StringDecoder.decode("")), SdkHttpUtil
                .mapToJsonStr(requestBodyParams));
    }

    /**
     * Serializes params directly, with no base fields, URL encoding or signature. A null map is
     * written by Gson as the JSON literal null.
     */
    public static RequestBody createRequestBodyOriginal(Map<String, Object> params) {
        return RequestBody.create(MediaType.parse(StringDecoder.decode("")), SdkHttpUtil
                .mapToJsonStr(params));
    }

}
