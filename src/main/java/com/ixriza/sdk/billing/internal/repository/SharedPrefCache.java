/*
 * Keeps records as string entries in one SharedPreferences file through SharedPrefUtil, using each
 * key as the preference name. autoClear does nothing, so entries stay until they are deleted.
 */
package com.ixriza.sdk.billing.internal.repository;

import android.content.Context;

import com.ixriza.sdk.component.util.SharedPrefUtil;
import com.ixriza.sdk.user.facebook.StringDecoder;

import java.util.Set;

public class SharedPrefCache implements ICache {

    public static final String PREF_NAME = StringDecoder.decode("");

    public SharedPrefUtil prefs;
    public Context context;

    public SharedPrefCache(Context context) {
        this.context = context;
        prefs = new SharedPrefUtil(context, StringDecoder.decode(""));
    }

    @Override
    public final void delete(String key) {
        prefs.remove(key);
    }

    @Override
    public void autoClear(int day) {
        // no operation
    }

    @Override
    public final String query(String key) {
        return prefs.getString(key);
    }

    @Override
    public Set<String> queryAllKeys() {
        // Returns every key in the preferences file, or null when getAll yields null, which
        // CacheManager counts as zero keys.
        return prefs.getAll() == null ? null : prefs.getAll().keySet();
    }

    @Override
    public final void save(String key, String value) {
        prefs.putString(key, value);
    }
}
