/*
 * Keeps payment records redundantly in several ICache stores, so a record survives the loss of any
 * one of them. Keys are Base64-encoded and values AES-encrypted here before any store sees them,
 * and both are reversed on the way out. Writes and deletes go to every store, while reads take the
 * first store, in list order, that returns a non-empty value. reportPending walks the keys of all
 * stores, reports records not yet marked as reported, and writes them back marked once the report
 * succeeds. initCaches must run first; until then the list is empty, writes do nothing and reads
 * return an empty string.
 */
package com.ixriza.sdk.billing.internal.repository;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.ixriza.sdk.billing.BillingReporter;
import com.ixriza.sdk.billing.internal.util.CryptUtil;
import com.ixriza.sdk.billing.model.PayInfo;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.util.GsonUtil;
import com.ixriza.sdk.user.facebook.StringDecoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CacheManager {

    /**
     * Filled by initCaches, and its order sets read precedence: shared preferences first, then
     * SQLite, then the SD card.
     */
    public List<ICache> caches = new ArrayList<>(2);

    public CacheManager() {
    }

    public static CacheManager getInstance() {
        return CacheManagerHolder.get();
    }

    public void autoClear() {
        for (ICache cache : caches) {
            // The age limit is fixed at 3 days; of the stores here, only SqliteCache acts on it.
            cache.autoClear(3);
        }
    }

    /**
     * NO_WRAP keeps the output on one line, so encoding and decoding match exactly; for example
     * "ab" encodes to "YWI=" and decodes back. Both directions use the platform default charset.
     */
    public final String decodeBase64(String key) {
        return new String(Base64.decode(key, Base64.NO_WRAP));
    }

    public final String encodeBase64(String key) {
        return Base64.encodeToString(key.getBytes(), Base64.NO_WRAP);
    }

    /**
     * Null or empty input returns an empty string without calling CryptUtil; this is how a missing
     * record comes back to callers.
     */
    public final String decryptValue(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }

        return CryptUtil.aesDecrypt(value);
    }

    /**
     * @param key the data unique id
     */
    public void deleteKey(String key) {
        for (ICache cache : caches) {
            cache.delete(encodeBase64(key));
        }
    }

    public final String encryptValue(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }

        return CryptUtil.aesEncrypt(value, StringDecoder.decode(""));
    }

    /**
     * Each call appends three new stores, so a second call would make every write and read hit
     * each backend twice.
     */
    public void initCaches(Context context) {
        caches.add(new SharedPrefCache(context));
        caches.add(new SqliteCache(context));
        caches.add(new SdCardCache(context));
    }

    public String queryValue(String key) {
        String value = "";
        for (ICache cache : caches) {
            // A store that yields null or an empty string is skipped; if every store does, the
            // empty result goes to decryptValue and comes back as "".
            value = cache.query(encodeBase64(key));
            if (!TextUtils.isEmpty(value)) {
                break;
            }
        }

        return decryptValue(value);
    }

    public void reportPending() {
        // The set merges keys found in more than one store, so a record saved everywhere is
        // reported only once.
        Set<String> datas = new HashSet<>();
        for (ICache cache : caches) {
            Set<String> keys = cache.queryAllKeys();
            LogUtil.e(cache.getClass().getName() + StringDecoder.decode("") + (keys == null ? 0 : keys.size()));
            if (keys != null) {
                for (String key : keys) {
                    LogUtil.e(StringDecoder.decode("") + key);
                    datas.add(key);
                }
            }
        }

        if (datas.size() > 0) {
            Iterator<String> iterator = datas.iterator();
            Map<String, PayInfo> pendings = new HashMap<>(datas.size() * 2);
            while (iterator.hasNext()) {
                // Store keys are held in encoded form, so they are decoded here and then encoded
                // again inside queryValue.
                String key = decodeBase64(iterator.next());
                PayInfo payInfo = GsonUtil.fromJsonStr(queryValue(key), PayInfo.class);
                // Records that fail to parse stay in datas but are not reported.
                if (payInfo != null) {
                    if (payInfo.isReported()) {
                        //the data already reported.
                        iterator.remove();
                    } else {
                        pendings.put(key, payInfo);
                    }
                }
            }

            Iterator<Map.Entry<String, PayInfo>> iterator1 = pendings.entrySet().iterator();
            while (iterator1.hasNext()) {
                Map<String, Object> data = new HashMap<>(15);
                Map.Entry<String, PayInfo> entry = iterator1.next();
                final String key = entry.getKey();
                data.put(StringDecoder.decode(""), key);

                final PayInfo payInfo = entry.getValue();
                data.put(StringDecoder.decode(""), payInfo.getPayChannel());
                data.put(StringDecoder.decode(""), payInfo.getGameOrderSn());
                data.put(StringDecoder.decode(""), payInfo.getGoodsId());
                data.put(StringDecoder.decode(""), payInfo.getGoodsAmount());
                data.put(StringDecoder.decode(""), payInfo.getProductId());
                data.put(StringDecoder.decode(""), payInfo.getPaidAmount());

                // After the removals above, datas holds every key not already reported; with three
                // stored keys of which one is reported, this count is 2.
                data.put(StringDecoder.decode(""), datas.size());

                // Only on success is the record marked and saved back to every store, so the next
                // reportPending skips it; without a success it stays pending and is sent again on
                // a later run.
                BillingReporter.reportKafka(StringDecoder.decode(""), data, payInfo, new BillingReporter.Callback() {
                    @Override
                    public void onSuccess() {
                        payInfo.report();
                        saveValue(key, GsonUtil.toJsonStr(payInfo));
                    }
                });
            }
        }
    }

    public void saveValue(String key, String value) {
        String[] data = new String[]{key, value};
        for (ICache cache : caches) {
            cache.save(encodeBase64(data[0]), encryptValue(data[1]));
        }
    }

    /**
     * Writes only to the first SqliteCache and then stops; if initCaches has not run, nothing is
     * written.
     */
    public void saveToDatabase(String key, String value) {
        String[] data = new String[]{key, value};
        for (ICache cache : caches) {
            if (cache instanceof SqliteCache) {
                cache.save(encodeBase64(data[0]), encryptValue(data[1]));
                return;
            }
        }
    }

    /**
     * The instance is built when this holder class is initialized, which the JVM does once, on
     * first use.
     */
    public static class CacheManagerHolder {
        public static final CacheManager instance = new CacheManager();

        public static CacheManager get() {
            return instance;
        }
    }
}
