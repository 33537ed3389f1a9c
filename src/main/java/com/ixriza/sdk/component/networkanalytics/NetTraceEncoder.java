/*
 * Turns a list of ping report models into one NetTraceReport. The app id from NetTraceInit goes at
 * the top, then one NetTracePing per model in list order, with each field copied one for one. Text
 * fields pass through text(), so a missing value is sent as an empty string; numbers are copied
 * unchanged.
 */
package com.ixriza.sdk.component.networkanalytics;

import com.ixriza.sdk.component.networkanalytics.http.NetTracePingReportModel;
import com.ixriza.sdk.component.networkanalytics.http.NetTraceProto.NetTracePing;
import com.ixriza.sdk.component.networkanalytics.http.NetTraceProto.NetTraceReport;

import java.util.List;

/** Encodes a round's ping results as the upload's protobuf message (src/main/proto/net_trace.proto). */
public class NetTraceEncoder {

    public static NetTraceReport encode(List<NetTracePingReportModel> models) {
        // An empty list gives a report with only the app id and no pings, and a null list throws
        // NullPointerException at the loop.
        NetTraceReport.Builder report = NetTraceReport.newBuilder().setAppId(NetTraceInit.getAppId());
        for (NetTracePingReportModel model : models) {
            report.addPings(NetTracePing.newBuilder()
                    .setSdid(text(model.getSdid()))
                    .setLtid(text(model.getLtid()))
                    .setServerIp(text(model.getServerIp()))
                    .setLoss(model.getLoss())
                    .setMaxDuration(model.getMaxDuration())
                    .setMinDuration(model.getMinDuration())
                    .setAvgDuration(model.getAvgDuration())
                    .setNetwork(text(model.getNetwork()))
                    .setCarrier(text(model.getCarrier()))
                    .setNetPingCount(model.getNetPingCount()));
        }
        return report.build();
    }

    /** protobuf strings can't be null: an unknown value goes as "". */
    private static String text(String value) {
        return value == null ? "" : value;
    }
}
