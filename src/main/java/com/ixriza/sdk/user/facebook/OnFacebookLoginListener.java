package com.ixriza.sdk.user.facebook;

/**
 * Told how a Facebook authorization ended: the access token, a cancel, or an error (the
 * throwable may be null).
 */
public abstract class OnFacebookLoginListener {

    public abstract void onLoginSuccess(String token);

    public abstract void onLoginCancel();

    public abstract void onLoginError(Throwable throwable);
}
