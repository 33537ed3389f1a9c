package com.ixriza.sdk.social.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.ixriza.notice.IxrizaNotice;
import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.media.MediaResultHelper;
import com.ixriza.sdk.terms.IxriZaTerms;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * What the SDK's web pages call in the app, as the script object "IxriZaSocial": the page's trace
 * id, the media picker, closing the page, a link in the browser, the player's answer to the terms,
 * a notice action.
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

    /** The picker's answer: the page's onMediaChosen gets the picked items (JSON array of paths or URIs). */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == MediaResultHelper.REQUEST_CODE_PICKER && resultCode == Activity.RESULT_OK && data != null
                && webView != null) {
            List<String> picked = data.getStringArrayListExtra("INTENT_EXTRA_MULTI_CHOOSE");
            webView.evaluateJavascript("window.onMediaChosen && window.onMediaChosen("
                    + new JSONArray(picked == null ? new ArrayList<String>() : picked) + ")", null);
        }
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

    /**
     * Opens the media picker (type 0 images, 1 videos, else both; up to maxSelect items); the
     * page's images are then read through social-web-image://&lt;path or URI&gt;.
     */
    @JavascriptInterface
    public void chooseMedia(int type, int maxSelect) {
        SocialWebViewActivity page = activity;
        if (page != null) {
            page.runOnUiThread(() -> MediaResultHelper.showPicker(page, type, maxSelect > 1, maxSelect));
        }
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
