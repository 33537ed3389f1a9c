package com.ixriza.sdk.social.web;

import android.content.Intent;

/** A script interface a web page of the SDK talks to, bound to its activity's web view. */
public interface IJsInterface {

    void bind(SocialWebViewActivity activity, SocialWebView webView);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void unbind();
}
