/*
 * Helpers for the SDK's HTTP layer: they turn parameter maps into JSON with Gson, URL-encode text
 * or maps, sign a parameter map, read one field back out of a request's JSON body, and check a
 * shared header to tell whether a request or response is an encrypted packet. sign sorts the map
 * by key in a TreeMap ordered by MapKeyComparator and serializes it with mapToJsonStr. It passes
 * that JSON to IxriZaDaemonUtil.httpSign and returns the MD5 of the same JSON. encode, sign and
 * getRequestParamByJson report failures through IxriZaLogger or LogUtil and return an empty string
 * instead of throwing.
 */
package com.ixriza.sdk.core.http;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.ixriza.sdk.component.daemon.IxriZaDaemonUtil;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.EncryptUtil;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.component.util.StringUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.StringDecoder;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkHttpUtil {

    /**
     * Header name read by both packet checks: a request counts as encrypted when this header has
     * any non-empty value, and a response only when it equals one fixed value.
     */
    private static final String ENCRYPT_HEADER = StringDecoder.decode("");

    /**
     * Orders keys by String.compareTo, that is by UTF-16 code units, so uppercase sorts before
     * lowercase: "Z" < "a" < "b". A null key makes compareTo throw, and the TreeMap raises that
     * from putAll.
     */
    public static class MapKeyComparator implements Comparator<String> {

        private MapKeyComparator() {
        }

        @Override
        public int compare(String str1, String str2) {
            return str1.compareTo(str2);
        }
    }

    /**
     * 将参数转换为 JSON 字符串（不转义 HTML 字符）
     */
    public static String mapToJsonStr(Map<String, Object> params) {
        return new GsonBuilder().disableHtmlEscaping().create().toJson(params);
    }

    /**
     * Returns the top-level field paramName from a request whose body is a JSON object. It returns
     * an empty string when the request or body is null, the body is empty or unreadable, the body
     * is not a JSON object, or the field is missing.
     */
    public static String getRequestParamByJson(Request request, String paramName) {
        if (request == null) {
            return "";
        }
        try {
            RequestBody requestBody = request.body();
            if (requestBody == null) {
                return "";
            }

            // Copies the body into an in-memory okio buffer so it can be decoded as text without
            // sending it anywhere.
            Buffer buffer = new Buffer();
            try {
                requestBody.writeTo(buffer);
            } catch (IOException e) {
                LogUtil.d(StringDecoder.decode(""), e.getMessage());
                return "";
            }

            // Starts from a default charset, which is kept when the content type is absent or
            // names no charset.
            Charset charset = Charset.forName(StringDecoder.decode(""));
            MediaType contentType = requestBody.contentType();
            if (contentType != null) {
                charset = contentType.charset(Charset.forName(StringDecoder.decode("")));
            }

            String bodyStr = buffer.readString(charset);
            if (StringUtil.isEmpty(bodyStr)) {
                return "";
            }

            try {
                JSONObject json = new JSONObject(bodyStr);
                return json.getString(paramName);
            } catch (JSONException e) {
                return "";
            }
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isRequestEncryptPacket(Request request) {
        // A null request and a missing header both give false.
        return (!TextUtils.isEmpty(request == null ? null : request.header(ENCRYPT_HEADER)));
    }

    public static boolean isResponseDecryptPacket(Response response) {
        return TextUtils.equals((response == null ? null : response.header(ENCRYPT_HEADER)),
                StringDecoder.decode(""));
    }

    /**
     * 参数按字母排序
     */
    private static Map<String, Object> sortMapByKey(Map<String, Object> map) {
        // Gives null for a null or empty map rather than an empty sorted map.
        if (map == null || map.isEmpty()) {
            return null;
        }
        Map<String, Object> sortMap = new TreeMap<>(new MapKeyComparator());
        sortMap.putAll(map);
        return sortMap;
    }

    /**
     * URL-encodes with a fixed charset name using form encoding, so a space becomes "+". On
     * failure the input and the error are reported and an empty string is returned.
     */
    public static String encode(String str) {
        try {
            return URLEncoder.encode(str, StringDecoder.decode(""));
        } catch (Exception e) {
            try {
                Map<String, String> extInfo = new HashMap<>();
                extInfo.put(StringDecoder.decode(""),
                        StringDecoder.decode(""));
                extInfo.put(StringDecoder.decode(""), str);
                IxriZaLogger.logError(StringDecoder.decode(""), e, extInfo);
            } catch (Throwable throwable) {
                LogUtil.e(Log.getStackTraceString(throwable));
            }

        }
        return "";
    }

    /**
     * Serializes the map to JSON and then URL-encodes it. For example, an empty map becomes "{}",
     * which is encoded as "%7B%7D".
     */
    public static String encode(Map<String, Object> paramMap) {
        try {
            String paramStr = mapToJsonStr(paramMap);
            return URLEncoder.encode(paramStr, StringDecoder.decode(""));
        } catch (Exception e) {
            IxriZaLogger.logError(StringDecoder.decode(""), e);
        }
        return "";
    }

    /**
     * 参数按字母排序并转为 JSON，交给 httpSign 处理后返回其 MD5 值
     */
    public static String sign(Map<String, Object> paramMap, boolean isUcRequest) {
        Map<String, Object> sortedParamMap = null;
        try {
            // httpSign receives both the sorted JSON and the original map. The value returned is
            // the MD5 of the sorted JSON alone, so it depends on the keys and values but not on
            // the caller map's iteration order.
            sortedParamMap = sortMapByKey(paramMap);
            IxriZaDaemonUtil.httpSign(IxriZaCore.getApplicationContext(), mapToJsonStr(sortedParamMap), isUcRequest, paramMap);
            return EncryptUtil.md5(mapToJsonStr(sortedParamMap));
        } catch (Throwable throwable) {
            try {
                Map<String, String> extInfo = new HashMap<>();
                extInfo.put(StringDecoder.decode(""), StringDecoder.decode(""));
                extInfo.put(StringDecoder.decode(""), paramMap.toString());
                extInfo.put(StringDecoder.decode(""), Log.getStackTraceString(throwable));
                IxriZaLogger.logError(StringDecoder.decode(""), throwable, extInfo);
            } catch (Throwable throwable1) {
                LogUtil.e(Log.getStackTraceString(throwable1));
            }
        }
        // Reached only after a failure in sorting, httpSign or hashing has been logged with the
        // parameters and stack trace, so the caller gets an empty signature.
        return "";
    }

}
