package com.ixriza.sdk.billing.model;

import com.ixriza.sdk.core.util.GsonUtil;

/** The form an unfinished order is cached in: its PayInfo as JSON, read back as PayInfo. */
public class OrderCache {

    public static String toJson(PayInfo payInfo) {
        return GsonUtil.toJsonStr(payInfo);
    }
}
