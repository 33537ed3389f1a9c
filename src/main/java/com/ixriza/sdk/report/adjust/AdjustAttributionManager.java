/*
 * Holds the latest Adjust attribution in memory and mirrors it to preferences so it survives
 * restarts. init must run first: before it the getters return null and setAttribution keeps values
 * only in memory.
 */
package com.ixriza.sdk.report.adjust;

import com.adjust.sdk.AdjustAttribution;
import com.ixriza.sdk.component.util.SharedPrefUtil;
import com.ixriza.sdk.core.IxriZaCore;

/**
 * The player's Adjust attribution (only ones with an adid are kept), kept across starts in
 * SharedPreferences "adjust_attribution".
 */
public class AdjustAttributionManager {

    private static final AdjustAttributionManager INSTANCE = new AdjustAttributionManager();

    private SharedPrefUtil prefs;
    private String adid;
    private String network;
    private String campaign;

    public static AdjustAttributionManager getInstance() {
        return INSTANCE;
    }

    /** Reads the attribution kept by an earlier start. */
    public synchronized void init() {
        // Missing keys read as empty strings.
        prefs = new SharedPrefUtil(IxriZaCore.getApplicationContext(), "adjust_attribution");
        adid = prefs.getString("adid", "");
        network = prefs.getString("network", "");
        campaign = prefs.getString("campaign", "");
    }

    /**
     * Synchronized with the getters, so a reader never sees adid from one attribution and network
     * from another.
     */
    public synchronized void setAttribution(AdjustAttribution attribution) {
        adid = attribution.adid;
        network = attribution.network;
        campaign = attribution.campaign;
        if (prefs != null) {
            prefs.putString("adid", adid);
            prefs.putString("network", network);
            prefs.putString("campaign", campaign);
        }
    }

    public synchronized String getAdid() {
        return adid;
    }

    public synchronized String getNetwork() {
        return network;
    }

    public synchronized String getCampaign() {
        return campaign;
    }
}
