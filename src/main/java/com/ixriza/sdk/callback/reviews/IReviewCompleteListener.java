package com.ixriza.sdk.callback.reviews;

/** The end of the in-app review flow: success, or failure with the review library's error code. */
public interface IReviewCompleteListener {
    void onSuccess();

    void onFailure(int code);
}
