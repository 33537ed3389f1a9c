/*
 * Sends user-center usage events through IxriZaReport, each as an event name plus a map of
 * strings. Every event carries the current flow id. genFlowId replaces that id with a fresh random
 * UUID, so callers start a flow before the reports that belong together; reports sent before any
 * call share the id made when the class loaded. Most methods hand alternating key/value strings to
 * report, which leaves out keys whose value is null. reportSafePasswordAPIUsage builds its own map
 * and adds AccountManager's user id.
 */
package com.ixriza.sdk.user.base;

import com.ixriza.sdk.entry.IxriZaReport;
import com.ixriza.sdk.user.base.model.CountryMobileAreaCodeInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Usage reports of the account calls. A flow id ties the reports of one user action together.
 */
public class UserEventReportManager {

    private static final UserEventReportManager INSTANCE = new UserEventReportManager();

    /**
     * Volatile, so a new id is seen by reports on other threads; the initial UUID means the id is
     * never null.
     */
    private volatile String flowId = UUID.randomUUID().toString();

    public static UserEventReportManager getInstance() {
        return INSTANCE;
    }

    public String genFlowId() {
        // Every report after this call carries the new id until the next call, and the same value
        // is returned to the caller.
        flowId = UUID.randomUUID().toString();
        return flowId;
    }

    public void reportSafePasswordAPIUsage(String api, String optType) {
        Map<String, String> properties = new HashMap<>();
        properties.put("api", api);
        properties.put("flowId", flowId);
        // Kept even when null, since HashMap accepts null values; report, by contrast, leaves
        // nulls out.
        properties.put("userId", AccountManager.getInstance().getUserId());
        if (optType != null) {
            properties.put("optType", optType);
        }
        IxriZaReport.reportEvent("safePasswordApiUsage", properties);
    }

    /** The report type of a tap on a platform's login/bind button. */
    public String getThirdBtnClickType(String socialType) {
        // For example "google" gives "click_google"; a null socialType gives "click_null" through
        // string concatenation.
        return "click_" + socialType;
    }

    public void reportPageBtnClick(String pageType, String btnName) {
        report("ucPageBtnClick", "pageType", pageType, "btnName", btnName);
    }

    public void reportPagePV(String page, String subPage) {
        report("ucPagePV", "page", page, "subPage", subPage);
    }

    public void reportPVResult(String account, String pvType, String pvSubType, String eventType) {
        report("ucPVResult", "account", account, "pvType", pvType, "pvSubType", pvSubType, "eventType", eventType);
    }

    /** A call of the page failed. */
    public void reportPVResult(String account, String pvType, Throwable error) {
        // String.valueOf turns a null error into "null", so the error key is always present;
        // otherwise it holds the throwable's toString.
        report("ucPVResult", "account", account, "pvType", pvType, "error", String.valueOf(error));
    }

    public void reportAccountModify(String account, String operation, String type, String subType) {
        report("ucAccountModify", "account", account, "operation", operation, "type", type, "subType", subType);
    }

    public void reportEmailVerify(String account, String email, String emailType, String sendType, String subPage,
                                  String eventType) {
        report("ucEmailVerify", "account", account, "email", email, "emailType", emailType, "sendType", sendType,
                "subPage", subPage, "eventType", eventType);
    }

    public void reportEmailVerifyForGuide(String email, String emailType, String subPage) {
        report("ucEmailVerifyGuide", "email", email, "emailType", emailType, "subPage", subPage);
    }

    public void reportRestPwd(String email, String mobile, String resetWay, String status) {
        report("ucResetPassword", "email", email, "mobile", mobile, "resetWay", resetWay, "status", status);
    }

    /** The player filled personal info; the Google account's mail only when it may be uploaded. */
    public void reportFillPerInfo(String errorCode, String personalInfoType, String gUserGmail, String gUserId,
                                  boolean uploadGmail, String realName) {
        // gUserGmail is sent only when uploadGmail is true; otherwise null makes report drop the
        // key. The real name itself is never sent, only whether it is non-empty: "" gives "false".
        report("ucFillPersonalInfo", "errorCode", errorCode, "personalInfoType", personalInfoType,
                "gUserGmail", uploadGmail ? gUserGmail : null, "gUserId", gUserId,
                "hasRealName", String.valueOf(realName != null && !realName.isEmpty()));
    }

    public void reportFillPhone(String imei, String country, boolean isError, String errorCode, String gGmail,
                                String gUserId, boolean isRealTime, String realPhoneNumber) {
        // The phone number goes out only as hasPhone; booleans become "true"/"false" strings, so
        // they always pass the null filter.
        report("ucFillPhone", "imei", imei, "country", country, "isError", String.valueOf(isError),
                "errorCode", errorCode, "gGmail", gGmail, "gUserId", gUserId, "isRealTime", String.valueOf(isRealTime),
                "hasPhone", String.valueOf(realPhoneNumber != null && !realPhoneNumber.isEmpty()));
    }

    public void reportPerInfoSelect(String newUserType, boolean isIntoCenter, String openChannel) {
        report("ucPersonalInfoSelect", "newUserType", newUserType, "isIntoCenter", String.valueOf(isIntoCenter),
                "openChannel", openChannel);
    }

    public void reportSelectPhone(String someGmail, String fillType, String imei, boolean isIntoCenter,
                                  String openChannel) {
        report("ucSelectPhone", "gmail", someGmail, "fillType", fillType, "imei", imei,
                "isIntoCenter", String.valueOf(isIntoCenter), "openChannel", openChannel);
    }

    /** The country table could not be filled. */
    public void reportAreaCodeInitSqlFail(Throwable error) {
        report("ucAreaCodeInitSqlFail", "error", String.valueOf(error));
    }

    /** A country row could not be written. */
    public void reportAreaCodeUpdateSqlFail(CountryMobileAreaCodeInfo info, String operation, Throwable error) {
        // Both null checks keep the key out of the map rather than sending "null", unlike
        // reportPVResult, whose error is always present.
        report("ucAreaCodeUpdateSqlFail", "regionCode", info == null ? null : info.getRegionCode(),
                "operation", operation, "error", error == null ? null : String.valueOf(error));
    }

    /** Reports an event with the flow id and the given key/value pairs (null values left out). */
    private void report(String event, String... keyValues) {
        Map<String, String> properties = new HashMap<>();
        // Put first, so every event has the flow id even when no pairs are given.
        properties.put("flowId", flowId);
        // Even indexes are keys and odd indexes their values. With an odd count the last key has
        // no value and is ignored: five strings give two pairs. The i + 1 bound keeps the read
        // inside the array.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                properties.put(keyValues[i], keyValues[i + 1]);
            }
        }
        IxriZaReport.reportEvent(event, properties);
    }
}
