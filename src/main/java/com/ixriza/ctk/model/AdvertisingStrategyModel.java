package com.ixriza.ctk.model;

/** The ad-strategy check's answer: whether the check succeeded and the server's flag (0 when not). */
public class AdvertisingStrategyModel {

    /** A check refused before asking the server. */
    public static final AdvertisingStrategyModel ERROR = new AdvertisingStrategyModel();

    private boolean success;
    private int flag;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
