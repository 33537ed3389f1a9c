package com.ixriza.sdk.social.web;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.ixriza.notice.IxrizaNotice;
import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.terms.IxriZaTerms;

/**
 * What the SDK's web pages call in the app, as the script object "IxriZaSocial": the page's trace
 * id, closing the page, a link in the browser, the player's answer to the terms, a notice action.
 */
public class SocialJsInterface implements IJsInterface {

    public static final String NAME = "IxriZaSocial";

    private final String traceId;
    protected SocialWebViewActivity activity;
    protected SocialWebView webView;

    public SocialJsInterface(String traceId) {
        this.traceId = traceId;
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public void bind(SocialWebViewActivity activity, SocialWebView webView) {
        this.activity = activity;
        this.webView = webView;
        webView.addJavascriptInterface(this, NAME);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void unbind() {
        if (webView != null) {
            webView.removeJavascriptInterface(NAME);
        }
        webView = null;
        activity = null;
    }

    @JavascriptInterface
    public String getTraceId() {
        return traceId;
    }

    @JavascriptInterface
    public void close() {
        SocialWebViewActivity page = activity;
        if (page != null) {
            page.runOnUiThread(page::finish);
        }
    }

    @JavascriptInterface
    public void openLinkInBrowser(String url) {
        SocialWebViewActivity page = activity;
        if (page != null) {
            page.runOnUiThread(() -> AppUtil.openLinkInBrowser(page, url));
        }
    }

    /** The player accepted or refused the policy terms; the page closes. */
    @JavascriptInterface
    public void termsResult(boolean accepted) {
        IxriZaTerms.onPageResult(accepted);
        close();
    }

    @JavascriptInterface
    public void noticeAction(int code, String data) {
        IxrizaNotice.onPageAction(code, data);
    }
}
