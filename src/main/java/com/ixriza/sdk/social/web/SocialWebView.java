package com.ixriza.sdk.social.web;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/** The SDK's web view: scripts and DOM storage on, as its pages need. */
public class SocialWebView extends WebView {

    public SocialWebView(Context context) {
        this(context, null);
    }

    public SocialWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }
}
