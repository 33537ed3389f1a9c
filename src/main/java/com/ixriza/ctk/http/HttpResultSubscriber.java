package com.ixriza.ctk.http;

import com.ixriza.sdk.report.ctk.CtkLog;

/**
 * Result of one CTK request: onSuccess with the decoded rspData, or onFailed with a
 * ServerBusinessException (the backend refused it) or the transport's error; onFinished last.
 */
public abstract class HttpResultSubscriber {

    public abstract void onSuccess(String rs);

    public void onFailed(Throwable e) {
        CtkLog.error("CTK request failed: " + e);
    }

    public void onFinished() {
    }
}
