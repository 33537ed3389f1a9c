/*
 * Wraps one private SharedPreferences file by name for string reads and writes.
 */
package com.ixriza.sdk.user.facebook;

import android.content.Context;
import android.content.SharedPreferences;

/** A named SharedPreferences file of strings ("" when a key is absent). */
public class PreferenceStore {

    private final SharedPreferences preferences;

    public PreferenceStore(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        // apply() updates memory at once and writes to disk in the background, without reporting a
        // result.
        preferences.edit().putString(key, value).apply();
    }
}
