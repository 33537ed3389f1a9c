package com.ixriza.sdk.social.web.model;

/** Timings of a web page's first load (ms since the epoch) and its result (1 ok, 0 failed). */
public class H5TraceEntity {

    private final long webviewStartTime;
    private final long webviewEndTime;
    private final long nativeLoadingStartTime;
    private final long nativeLoadingEndTime;
    private final int result;

    public H5TraceEntity(long webviewStartTime, long webviewEndTime, long nativeLoadingStartTime,
                         long nativeLoadingEndTime, int result) {
        this.webviewStartTime = webviewStartTime;
        this.webviewEndTime = webviewEndTime;
        this.nativeLoadingStartTime = nativeLoadingStartTime;
        this.nativeLoadingEndTime = nativeLoadingEndTime;
        this.result = result;
    }
}
