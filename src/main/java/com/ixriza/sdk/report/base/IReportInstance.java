/*
 * Declares what each data platform's reporter handles: one method per SDK event, from startup and
 * login through payments and store visits to custom events.
 */
package com.ixriza.sdk.report.base;

import android.os.Bundle;

import com.ixriza.sdk.callback.report.OnAdvertisingStrategyListener;
import com.ixriza.sdk.callback.report.bean.IxriZaDataPlatform;

import java.util.Map;

/**
 * One data platform's reporter. ReportManager hands every report to each registered instance.
 */
public interface IReportInstance {

    /**
     * ReportManager compares this enum's name, ignoring case, with the platform names given for a
     * custom event.
     */
    IxriZaDataPlatform getPlatformName();

    void reportSdkReport(Map<String, Object> eventInfo);

    void reportSdkReport(String name, String type);

    void reportChannel(Map<String, Object> map);

    void reportEvent(String eventName, Map<String, String> eventInfo);

    void reportError(String errorCode, String errorMsg);

    void reportClientEvent(String eventType, Map<String, Object> eventInfo);

    /**
     * ReportManager forwards only fetchAdStrategy, not this method.
     */
    void getAdvertisingStrategy(Map<String, Object> eventInfo, OnAdvertisingStrategyListener listener);

    /** A platform without advertising strategies answers nothing. */
    default void fetchAdStrategy(Map eventInfo, OnAdvertisingStrategyListener listener) {
    }

    void reportStartup();

    void reportActivate();

    void reportLogin();

    void reportRegister();

    void reportRetentions(int retentionType);

    void reportRoleGender(int gender);

    /**
     * Gender 1 is male and 2 female; ReportBaseInfoUtils.roleGenderRetentionEventName maps, for
     * example, 2 and 3 to FemaleDay3Active when that flag is on.
     */
    void reportRoleGenderRetention(int gender, int retention);

    void reportPay(String price);

    void reportPurchase(String price, String currency, Map<String, Object> paramMap);

    void reportGetGift();

    void reportLevelUp(String levelName);

    void reportJoinGroup();

    void reportFinishGuide();

    void reportAddToCart();

    void reportShare();

    void reportStartCheckOut();

    void reportAlliance();

    void reportConsumerGold();

    void reportCancelPay();

    void reportEnterGiftBagStore();

    void reportEnterGameStore();

    /**
     * Overload with extra parameters; ReportManager.reportEnterGameStore calls the one without.
     */
    void reportEnterGameStore(Map<String, Object> params);

    void reportPvp();

    void reportOnline();

    void reportCustomEvent(String eventName, Bundle bundle);
}
