package com.ixriza.sdk.media.callback;

/** The steps of preparing a picked video: before, done (the file's path), or an error code. */
public interface OnVideoCompressCallback {
    void onVideoCompressBefore();

    void onVideoCompressSuccess(String path);

    void onError(int code);
}
