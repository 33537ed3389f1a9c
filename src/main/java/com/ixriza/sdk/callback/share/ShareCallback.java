package com.ixriza.sdk.callback.share;

/** The outcome of a share. Android's share sheet tells no outcome once a target is chosen: onShareUnknownResult. */
public interface ShareCallback {
    void onShareSuccess();

    void onShareCancel();

    void onShareFailed(int code, String message);

    void onShareUnknownResult();
}
