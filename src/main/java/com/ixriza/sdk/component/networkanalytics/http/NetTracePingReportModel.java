/*
 * Mutable holder for one row of the network trace upload; NetTraceEncoder reads each of its fields
 * into a NetTracePing. Strings that were never set stay null, and the encoder sends them as empty.
 * Numbers that were never set stay 0.
 */
package com.ixriza.sdk.component.networkanalytics.http;

/**
 * One IP's ping round as reported: the device (sdid) and account (ltid), the IP, the share of
 * packets lost (0 to 1), the round trips in milliseconds, the network type and carrier, and how
 * many packets were sent.
 */
public class NetTracePingReportModel {

    private String sdid;
    private String ltid;
    private String serverIp;
    /**
     * A fraction, not a percentage: 2 lost out of 5 sent is stored as 0.4.
     */
    private double loss;
    /**
     * Round trips are doubles, so fractional times such as 12.3 ms keep their decimals.
     */
    private double maxDuration;
    private double minDuration;
    private double avgDuration;
    /**
     * Network type and carrier are free text as the caller sets them, and null is sent as an empty
     * string.
     */
    private String network;
    private String carrier;
    /**
     * The number of packets sent, which loss is a share of: 1 lost out of 4 sent goes with a loss
     * of 0.25.
     */
    private int netPingCount;

    public String getSdid() {
        return sdid;
    }

    public void setSdid(String sdid) {
        this.sdid = sdid;
    }

    public String getLtid() {
        return ltid;
    }

    public void setLtid(String ltid) {
        this.ltid = ltid;
    }

    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public double getLoss() {
        return loss;
    }

    public void setLoss(double loss) {
        this.loss = loss;
    }

    public double getMaxDuration() {
        return maxDuration;
    }

    public void setMaxDuration(double maxDuration) {
        this.maxDuration = maxDuration;
    }

    public double getMinDuration() {
        return minDuration;
    }

    public void setMinDuration(double minDuration) {
        this.minDuration = minDuration;
    }

    public double getAvgDuration() {
        return avgDuration;
    }

    public void setAvgDuration(double avgDuration) {
        this.avgDuration = avgDuration;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public String getCarrier() {
        return carrier;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public int getNetPingCount() {
        return netPingCount;
    }

    public void setNetPingCount(int netPingCount) {
        this.netPingCount = netPingCount;
    }
}
