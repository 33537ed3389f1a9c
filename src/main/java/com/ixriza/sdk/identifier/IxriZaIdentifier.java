package com.ixriza.sdk.identifier;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Ids of this install and this device, as the SDK sends them with its requests.
 */
public class IxriZaIdentifier {

    private static final String PREFS = "IxriZaIdentifier";
    private static final String KEY_SD_ID = "sdId";

    private static volatile IxriZaIdentifier instance;

    private final Context context;

    private IxriZaIdentifier(Context context) {
        this.context = context.getApplicationContext();
    }

    public static IxriZaIdentifier getInstance(Context context) {
        if (instance == null) {
            synchronized (IxriZaIdentifier.class) {
                if (instance == null) {
                    instance = new IxriZaIdentifier(context);
                }
            }
        }
        return instance;
    }

    /** The SDK's id of this install: made on first use and kept. */
    public synchronized String getSdId() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String sdId = prefs.getString(KEY_SD_ID, null);
        if (TextUtils.isEmpty(sdId)) {
            sdId = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_SD_ID, sdId).apply();
        }
        return sdId;
    }

    /** Android's id of this device for this app, else the install id. */
    @SuppressLint("HardwareIds")
    public String getDeviceId() {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return TextUtils.isEmpty(androidId) ? getSdId() : androidId;
    }
}
