package com.ixriza.sdk.user.base;

import com.ixriza.sdk.entry.IxriZaReport;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Usage reports of the account calls. A flow id ties the reports of one user action together.
 */
public class UserEventReportManager {

    private static final UserEventReportManager INSTANCE = new UserEventReportManager();

    private volatile String flowId = UUID.randomUUID().toString();

    public static UserEventReportManager getInstance() {
        return INSTANCE;
    }

    public String genFlowId() {
        flowId = UUID.randomUUID().toString();
        return flowId;
    }

    public void reportSafePasswordAPIUsage(String api, String optType) {
        Map<String, String> properties = new HashMap<>();
        properties.put("api", api);
        properties.put("flowId", flowId);
        properties.put("userId", AccountManager.getInstance().getUserId());
        if (optType != null) {
            properties.put("optType", optType);
        }
        IxriZaReport.reportEvent("safePasswordApiUsage", properties);
    }
}
