package com.ixriza.sdk.user.base.country;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.util.GsonUtil;
import com.ixriza.sdk.user.base.country.db.CountryDBManager;
import com.ixriza.sdk.user.base.model.CountryMobileAreaCodeInfo;

import java.text.Normalizer;
import java.util.Locale;

/**
 * The countries of the mobile number screens: looked up in the country table, with the one the
 * player picked last kept on disk and offered first.
 */
public class CountryManager {

    private static final String PREFS = "IxriZaCountry";
    private static final String KEY_LAST = "lastSelectCountry";

    private static final CountryManager INSTANCE = new CountryManager();

    public static CountryManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return IxriZaCore.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The country the player picked last, or null. */
    public CountryMobileAreaCodeInfo getCacheCountry() {
        String json = prefs().getString(KEY_LAST, null);
        return TextUtils.isEmpty(json) ? null : GsonUtil.fromJsonStr(json, CountryMobileAreaCodeInfo.class);
    }

    public void saveLastSelectCountry(CountryMobileAreaCodeInfo info) {
        if (info != null) {
            prefs().edit().putString(KEY_LAST, GsonUtil.toJsonStr(info)).apply();
        }
    }

    /** The country to offer first: the one picked last, else the device's, else the table's default. */
    public CountryMobileAreaCodeInfo getDefaultCountry() {
        CountryMobileAreaCodeInfo country = getCacheCountry();
        if (country == null) {
            country = getCountryByRegionCode(Locale.getDefault().getCountry());
        }
        if (country == null) {
            CountryDBManager db = CountryDBManager.getInstance();
            db.openDatabase();
            try {
                country = db.getDefaultCountry();
            } finally {
                db.closeDatabase();
            }
        }
        return country;
    }

    public CountryMobileAreaCodeInfo getCountryByRegionCode(String regionCode) {
        if (TextUtils.isEmpty(regionCode)) {
            return null;
        }
        CountryDBManager db = CountryDBManager.getInstance();
        db.openDatabase();
        try {
            return db.searchCountry(regionCode.toUpperCase(Locale.ROOT));
        } finally {
            db.closeDatabase();
        }
    }

    /** The index letter of a country name (A-Z, accents dropped), or "" when it starts otherwise. */
    public String convertInitials(String countryName) {
        if (TextUtils.isEmpty(countryName)) {
            return "";
        }
        String base = Normalizer.normalize(countryName.substring(0, 1), Normalizer.Form.NFD);
        char first = Character.toUpperCase(base.charAt(0));
        return first >= 'A' && first <= 'Z' ? String.valueOf(first) : "";
    }
}
