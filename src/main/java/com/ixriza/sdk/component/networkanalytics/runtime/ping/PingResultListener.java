package com.ixriza.sdk.component.networkanalytics.runtime.ping;

import com.ixriza.sdk.component.networkanalytics.runtime.RuntimeStatus;

import java.util.List;

/** Gets a ping task's results, one result and one status per target, in the targets' order. */
public interface PingResultListener {

    void onPingFinish(List<PingResult> results, List<RuntimeStatus> status);
}
