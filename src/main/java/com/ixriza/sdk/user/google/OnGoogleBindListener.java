package com.ixriza.sdk.user.google;

/**
 * Told how a Google sign-in for binding ended.
 */
public interface OnGoogleBindListener {

    void onGoogleBindSuccess(String idToken);

    void onGoogleBindFailed(String errorMsg);
}
