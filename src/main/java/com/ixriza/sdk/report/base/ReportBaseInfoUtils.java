package com.ixriza.sdk.report.base;

import com.ixriza.sdk.core.config.SDKConfig;

/** Report names the data platforms share. */
public final class ReportBaseInfoUtils {

    private ReportBaseInfoUtils() {
    }

    /**
     * The event of a role's gender (1 male, 2 female) active on day 2, 3 or 7, e.g.
     * "FemaleDay3Active"; null when the pair has no event or its flag is off.
     */
    public static String roleGenderRetentionEventName(int gender, int retention, SDKConfig.EventStatusBasic status) {
        if (status == null) {
            return null;
        }
        boolean male = gender == 1;
        if (!male && gender != 2) {
            return null;
        }
        boolean on;
        switch (retention) {
            case 2:
                on = male ? status.MaleDay2Active : status.FemaleDay2Active;
                break;
            case 3:
                on = male ? status.MaleDay3Active : status.FemaleDay3Active;
                break;
            case 7:
                on = male ? status.MaleDay7Active : status.FemaleDay7Active;
                break;
            default:
                return null;
        }
        return on ? (male ? "Male" : "Female") + "Day" + retention + "Active" : null;
    }
}
