/*
 * Singleton adapter that the report hub calls through IReportInstance. Each supported report
 * builds a params map, often adding the account user id or the game's player and server ids at
 * call time, and hands it to CTKLibrary's singleton. Ad-strategy answers come back through a CTK
 * callback and pass through one shared helper. That helper turns each answer into the listener's
 * success flag, match flag and JSON.
 */
package com.ixriza.sdk.report.ctk;

import android.os.Bundle;

import com.ixriza.ctk.CTKLibrary;
import com.ixriza.ctk.model.AdvertisingStrategyModel;
import com.ixriza.sdk.callback.report.OnAdvertisingStrategyListener;
import com.ixriza.sdk.callback.report.bean.IxriZaDataPlatform;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.provider.AccountProvider;
import com.ixriza.sdk.report.base.IReportInstance;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The CTK data platform: the hub's reports go to CTKLibrary's events and named reports, and the
 * ad-strategy calls to its check. Reports CTK has no counterpart for do nothing.
 */
public class CtkReportInstance implements IReportInstance {

    /**
     * Eager singleton: ReportModuleService registers this same object with the hub.
     */
    private static final CtkReportInstance INSTANCE = new CtkReportInstance();

    public static CtkReportInstance getInstance() {
        return INSTANCE;
    }

    @Override
    public IxriZaDataPlatform getPlatformName() {
        return IxriZaDataPlatform.CTK;
    }

    @Override
    public void reportSdkReport(Map<String, Object> eventInfo) {
        CTKLibrary.getInstance().reportSdkReport(eventInfo);
    }

    /**
     * This named form has no CTK counterpart and does nothing; only the map form above reaches
     * CTK.
     */
    @Override
    public void reportSdkReport(String name, String type) {
    }

    @Override
    public void reportChannel(Map<String, Object> map) {
        CTKLibrary.getInstance().reportChannel(map);
    }

    @Override
    public void reportEvent(String eventName, Map<String, String> eventInfo) {
        // Copies the caller's map into a new HashMap, so the caller's later changes can't alter
        // the map handed to CTK; a null map is passed on as null.
        CTKLibrary.getInstance().logEvent(eventName, eventInfo == null ? null : new HashMap<>(eventInfo));
    }

    @Override
    public void reportError(String errorCode, String errorMsg) {
        // Both keys are always present, with null values kept as given, since HashMap accepts
        // them.
        Map<String, Object> params = new HashMap<>();
        params.put("error_code", errorCode);
        params.put("error_msg", errorMsg);
        CTKLibrary.getInstance().logError(params);
    }

    @Override
    public void reportClientEvent(String eventType, Map<String, Object> eventInfo) {
        CTKLibrary.getInstance().reportClient(eventType, eventInfo);
    }

    @Override
    public void getAdvertisingStrategy(Map<String, Object> eventInfo, OnAdvertisingStrategyListener listener) {
        // CTK's callback is routed to answer(), which both strategy calls share.
        CTKLibrary.getInstance().getAdvertisingStrategy(eventInfo, model -> answer(model, listener));
    }

    /** The server's flag 1 is a match; a refused check (without match_item and plan) fails. */
    @Override
    public void fetchAdStrategy(Map eventInfo, OnAdvertisingStrategyListener listener) {
        // The raw Map is copied into a typed HashMap for CTK; a null map is passed on as null.
        CTKLibrary.getInstance().fetchAdStrategy(eventInfo == null ? null : new HashMap<String, Object>(eventInfo),
                model -> answer(model, listener));
    }

    /**
     * A null listener drops the answer. success and match are separate: a model with isSuccess
     * true and flag 0 is a checked non-match, while flag 1 gives match true. If put fails, the
     * JSONException is ignored and the listener still gets the (empty) response.
     */
    private static void answer(AdvertisingStrategyModel model, OnAdvertisingStrategyListener listener) {
        if (listener == null) {
            return;
        }
        JSONObject response = new JSONObject();
        try {
            response.put("flag", model.getFlag());
        } catch (JSONException ignored) {
        }
        listener.onAdvertisingStrategy(model.isSuccess(), model.getFlag() == 1, response);
    }

    @Override
    public void reportStartup() {
        // Startup, activation and guide reports each send a new, empty params map.
        CTKLibrary.getInstance().reportStartup(new HashMap<>());
    }

    @Override
    public void reportActivate() {
        CTKLibrary.getInstance().reportActivate(new HashMap<>());
    }

    @Override
    public void reportLogin() {
        Map<String, Object> params = new HashMap<>();
        // The user id is read at call time, so the report sends whatever AccountProvider returns
        // at that moment.
        params.put("userid", AccountProvider.getUserId());
        CTKLibrary.getInstance().reportLogin(params);
    }

    @Override
    public void reportOnline() {
        Map<String, Object> params = new HashMap<>();
        // Ties the account user to the game player and server that IxriZaCore holds when the call
        // is made.
        params.put("userid", AccountProvider.getUserId());
        params.put("gameuserid", IxriZaCore.getGamePlayerId());
        params.put("serverid", IxriZaCore.getGameServerId());
        CTKLibrary.getInstance().reportOnline(params);
    }

    @Override
    public void reportFinishGuide() {
        CTKLibrary.getInstance().reportGuide(new HashMap<>());
    }

    @Override
    public void reportCustomEvent(String eventName, Bundle bundle) {
        // Each Bundle value is copied as its object under the same key; a null bundle sends an
        // empty params map under eventName.
        Map<String, Object> params = new HashMap<>();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                params.put(key, bundle.get(key));
            }
        }
        CTKLibrary.getInstance().logEvent(eventName, params);
    }

    /**
     * Every override from here to the end of the class is empty, so purchase, pay and level-up
     * data are never sent to CTK.
     */
    @Override
    public void reportRegister() {
    }

    @Override
    public void reportRetentions(int retentionType) {
    }

    @Override
    public void reportRoleGender(int gender) {
    }

    @Override
    public void reportRoleGenderRetention(int gender, int retention) {
    }

    @Override
    public void reportPay(String price) {
    }

    @Override
    public void reportPurchase(String price, String currency, Map<String, Object> paramMap) {
    }

    @Override
    public void reportGetGift() {
    }

    @Override
    public void reportLevelUp(String levelName) {
    }

    @Override
    public void reportJoinGroup() {
    }

    @Override
    public void reportAddToCart() {
    }

    @Override
    public void reportShare() {
    }

    @Override
    public void reportStartCheckOut() {
    }

    @Override
    public void reportAlliance() {
    }

    @Override
    public void reportConsumerGold() {
    }

    @Override
    public void reportCancelPay() {
    }

    @Override
    public void reportEnterGiftBagStore() {
    }

    @Override
    public void reportEnterGameStore() {
    }

    @Override
    public void reportEnterGameStore(Map<String, Object> params) {
    }

    @Override
    public void reportPvp() {
    }
}
