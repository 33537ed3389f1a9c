package com.ixriza.sdk.user.google;

/**
 * Told how a Google sign-in for login ended.
 */
public interface OnGoogleLoginListener {

    void onGoogleLoginSuccess(String idToken);

    void onGoogleLoginFailed(String errorMsg);
}
