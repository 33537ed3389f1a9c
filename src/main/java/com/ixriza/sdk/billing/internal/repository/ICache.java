package com.ixriza.sdk.billing.internal.repository;

import com.ixriza.sdk.user.facebook.StringDecoder;

import java.util.Set;

/**
 * Storage backend contract for CacheManager, which passes keys already encoded and values already
 * encrypted; autoClear takes an age in days.
 */
interface ICache {

    void delete(String key);

    void autoClear(int day);

    String query(String key);

    Set<String> queryAllKeys();

    void save(String key, String value);

    String PAY = StringDecoder.decode("");

    String TABLE = StringDecoder.decode("");
}
