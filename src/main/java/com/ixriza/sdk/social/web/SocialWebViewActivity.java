/*
 * Hosts an H5 page in a WebView activity, choosing a fixed-header or hideable-header layout and a
 * background color from the launch URL's query and server config before loading. onCreateActivity
 * reads the URL, sets orientation and color, builds the views, checks the network, binds a JS
 * bridge and defers the actual load to SonicEngineV2 until the header has been measured. The
 * WebViewClient and WebChromeClient update the shared mErrorLoad flag and timing fields and
 * collect per-resource errors into resourceErrorList. On page finish, doOnPageFinished shows the
 * error view or hides the header, then sends trace reports when server config enables them.
 * onDestroy unbinds the bridge and tears down the WebView.
 */
package com.ixriza.sdk.social.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;

import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.preload.v2.SonicEngineV2;
import com.ixriza.sdk.component.util.BitmapUtil;
import com.ixriza.sdk.component.util.ExtensionsKt;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.component.util.ScreenUtil;
import com.ixriza.sdk.component.util.StringUtil;
import com.ixriza.sdk.component.util.notch.model.InnerNotchProperty;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.config.SDKConfigManager;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;
import com.ixriza.sdk.core.serverconfig.ServerConfig;
import com.ixriza.sdk.core.serverconfig.ServerConfigManager;
import com.ixriza.sdk.core.util.GsonUtil;
import com.ixriza.sdk.core.util.LanguageUtil;
import com.ixriza.sdk.core.util.NetWorkUtil;
import com.ixriza.sdk.core.widget.activity.BaseActivity;
import com.ixriza.sdk.social.R;
import com.ixriza.sdk.social.gamesupport.lottery.LotteryJsInterface;
import com.ixriza.sdk.social.util.H5ResourceReleaser;
import com.ixriza.sdk.social.util.KeyboardHeightAdjuster;
import com.ixriza.sdk.social.web.model.H5LoadResourceErrorEntity;
import com.ixriza.sdk.social.web.model.H5TraceEntity;
import com.ixriza.sdk.social.web.model.OmtHtmlHeaderMetaModel;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class SocialWebViewActivity extends BaseActivity implements View.OnClickListener {
    public static int GAME_ACTION_RESULT_CODE = 22;
    public static final String KEY_IS_LOTTERY = "IsLotterry";
    public static final String KEY_URL = "Url";
    public static int LOTTERY_REQUEST_CODE = 11;
    /**
     * Delay in milliseconds before the deprecated meta parsing gives up waiting and shows the page
     * without header info.
     */
    private static int META_JS_PARSE_WATCHER_INTERVAL_TIME = 3000;
    /**
     * Result values passed by doOnPageFinished through report into H5TraceEntity.
     */
    private static final int RESULT_CANCEL = 2;
    private static final int RESULT_FAILE = 0;
    private static final int RESULT_OK = 1;

    /**
     * URL prefixes that shouldOverrideUrlLoading hands to the system with ACTION_VIEW instead of
     * loading in the WebView; matching is a plain case-sensitive startsWith.
     */
    private static final String[] DEEPLINK_SCHEME = {
            "fb://"
    };
    private View back;
    private String bgColor;
    private View close;
    private View line;
    /**
     * Set when the main frame fails or the page title looks like an error, and reset to false just
     * before loading. doOnPageFinished reads it to pick the error view and the reported result.
     */
    private boolean mErrorLoad = false;
    private boolean mIsLottery = false;
    private FrameLayout mRootView;
    public IJsInterface mJsInterface;
    /**
     * Set by handleFinalLoadSuccessView so the deprecated timeout fallback does not run it a
     * second time.
     */
    private boolean mMetaJsParseFinished = false;
    private TextView mLoadStatusText;
    private ViewGroup mLoadStatusContainer;
    /**
     * Launch URL from the intent; in hideable-header mode a getSafeAreaTop parameter is appended
     * to it before loading.
     */
    public String mUrl;
    private SocialWebView mWebView;
    private ViewGroup mWebViewContainer;
    private ViewGroup mWebViewErrorContainer;
    private ViewGroup mWebViewHeaderContainer;
    private TextView mWebViewHeaderTitle;
    /**
     * Cleared when the URL forces an orientation, and then no open or close transition animation
     * is played.
     */
    private boolean withAni = true;
    /**
     * Page-load timer: started on the first progress callback below 100 and stopped in
     * doOnPageFinished.
     */
    private long nativeLoadingStartTime;
    private long nativeLoadingEndTime;
    /**
     * Bracket the native setup in onCreateActivity, from reading the intent to just before the
     * load is queued.
     */
    private long webviewStartTime;
    private long webviewEndTime;
    /**
     * Makes report send its trace only once per activity instance.
     */
    private boolean initReported = false;
    /**
     * Random per activity; shared by both trace reports and the SocialJsInterface so their events
     * can be joined.
     */
    private String mTraceId;
    private ImageView loading;
    /**
     * Computed once in onCreateActivity before the layout is chosen; true means the page draws its
     * own top area.
     */
    private boolean shouldHideHeader;
    /**
     * Strip filling the notch area in portrait hideable-header mode; removed again by hideHeader.
     */
    private View notchView;

    // 用于收集h5页面加载时发生的错误
    private List<H5LoadResourceErrorEntity> resourceErrorList = Collections.synchronizedList(new ArrayList<>(5));

    @Deprecated
    public class OmtHtmlHeaderMetaJsInterface {
        public static final String JS_INTERFACE_NAME = "ixriza_html_header_meta";

        private OmtHtmlHeaderMetaJsInterface() {
        }

        @JavascriptInterface
        public void parseHtmlHeaderMetaData(final String metaValue) {
            // JavascriptInterface methods are invoked on a WebView background thread, so the view
            // changes are posted to the UI thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    handleFinalLoadSuccessView(metaValue);
                }
            });
        }
    }

    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int progress) {
            //重置webview加载时间，不包括webview创建时间
            if (nativeLoadingStartTime <= 0 && progress < 100) {
                // The progress < 100 check keeps a final 100% callback from starting a timer after
                // the page is already done. report sets the field back to 0, so a later navigation
                // can start it again.
                nativeLoadingStartTime = System.currentTimeMillis();
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String titleStr) {
            if (!StringUtil.isEmpty(titleStr)) {
                // A title containing either word, case-sensitively, marks the load as failed
                // instead of being shown; for example "Error" alone would not match.
                if (titleStr.contains("available") || titleStr.contains("error")) {
                    mErrorLoad = true;
                } else {
                    // setTitle(CharSequence) is overridden with an empty body below, so this call
                    // leaves the header text unchanged.
                    setTitle(titleStr);
                }
            }
        }
    };
    private WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Cleared per page start so each page's error report holds only its own failures.
            resourceErrorList.clear();
        }

        /**
         * 收集h5页面加载异常
         */
        @Override
        @TargetApi(Build.VERSION_CODES.M)
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            // Records HTTP status failures such as a 404 image as its code and URL. These do not
            // set mErrorLoad, so a page with failing subresources still finishes as a success.
            if (errorResponse != null && request != null) {
                int error = errorResponse.getStatusCode();
                resourceErrorList.add(new H5LoadResourceErrorEntity(errorResponse.getStatusCode(), request.getUrl().toString()));
            }
        }

        @Override
        @TargetApi(Build.VERSION_CODES.M)
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Only main-frame failures mark the load failed; subresource failures are only
            // recorded in the list.
            if (request.isForMainFrame()) {
                mErrorLoad = true;
            }
            if (error != null) {
                LogUtil.d("onReceivedError", error.getDescription() + "");
                resourceErrorList.add(new H5LoadResourceErrorEntity(error.getErrorCode(), request.getUrl().toString()));
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // On API 23 and above the newer overload already handles the flag, and its super call
            // can reach this method, so it returns early. On older versions this is the only error
            // callback, and every call marks the load failed.
            if (Build.VERSION.SDK_INT >= 23) {
                return;
            }
            mErrorLoad = true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            doOnPageFinished();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                // Deep links open an external app, and every other URL loads in this WebView.
                // Returning true stops the WebView from also handling it. Failures such as no app
                // for the scheme are logged rather than thrown.
                if (isSupportDeepLink(url)) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } else {
                    view.loadUrl(url);
                }
            } catch (Exception e) {
                Map<String, String> data = new HashMap();
                data.put("where", "SocialWebViewActivity|shouldOverrideUrlLoading");
                data.put("what", url);
                data.put("exception", Log.getStackTraceString(e));
                IxriZaLogger.logInfo("common", "sdkServerConig", data);
            }
            return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Only the custom image scheme is served locally; a null result lets the WebView fetch
            // the URL normally.
            return doShouldInterceptRequest(view, url);
        }

    };

    /**
     * Builds the list of first-party hosts: the hosts of the three built-in base URLs, followed by
     * any domains from server config, with duplicates kept. Used to decide the header mode and
     * passed as the domain list to SonicEngineV2.loadHtml.
     */
    private List<String> getH5Domain() {
        ServerConfig serverConfig = ServerConfigManager.getInstance()
                .getServerConfig();
        List<String> allDomain = new ArrayList<>();
        //add the default url domain
        Uri uri1 = Uri.parse(SdkHttpUrlManager.getBaseUrl("faqH5"));
        String faqH5Domain = uri1.getHost();
        allDomain.add(faqH5Domain);
        Uri uri2 = Uri.parse(SdkHttpUrlManager.getBaseUrl("communityH5"));
        String communityH5Domain = uri2.getHost();
        allDomain.add(communityH5Domain);
        Uri uri3 = Uri.parse(SdkHttpUrlManager.getBaseUrl("gameSupport"));
        String gameSupportDomain = uri3.getHost();
        allDomain.add(gameSupportDomain);
        if (serverConfig != null && serverConfig.getH5Domain() != null) {
            allDomain.addAll(serverConfig.getH5Domain());
        }
        return allDomain;
    }

    private void handleBgColor() {
        // Only when neither server config nor the bgColor query set a color does it ask
        // SonicEngineV2, passing the SDK config color as the fallback. The result is painted on
        // header, error area, WebView and root. An unparseable color makes Color.parseColor throw,
        // which tryCatch swallows, leaving the default backgrounds.
        ExtensionsKt.tryCatch(() -> {
            if (TextUtils.isEmpty(bgColor)) {
                bgColor = SonicEngineV2.getBgColor(mUrl, SDKConfigManager.getOgsColor(mUrl));
            }
            if (!TextUtils.isEmpty(bgColor)) {
                int color = Color.parseColor(bgColor);
                mWebViewHeaderContainer.setBackgroundColor(color);
                mWebViewErrorContainer.setBackgroundColor(color);
                mWebView.setBackgroundColor(color);
                mRootView.setBackgroundColor(color);
            }
            return null;
        }, e -> null);
    }

    @Deprecated
    private void handleFinalLoadSuccessView(String info) {
        // Receives the page's meta JSON, an empty string, or null from the timeout. Header
        // visibility changes only when the JSON parses to a model, but the web container is made
        // visible in every case.
        mMetaJsParseFinished = true;
        OmtHtmlHeaderMetaModel metaModel = (OmtHtmlHeaderMetaModel) GsonUtil.fromJsonStr(info, OmtHtmlHeaderMetaModel.class);
        if (metaModel != null) {
            if (metaModel.isWithHeader()) {
                this.mWebViewHeaderContainer.setVisibility(View.VISIBLE);
            } else {
                this.mWebViewHeaderContainer.setVisibility(View.GONE);
            }
        }
        this.mWebViewContainer.setVisibility(View.VISIBLE);
    }

    private void handleNotch() {
        // Only in hideable-header mode, posted so it runs once the layout is attached. Back is
        // always hidden there, and close too when SonicEngineV2 has local resources for the URL.
        // In portrait the notch area is filled with a strip in bgColor; in landscape the header is
        // padded left and right by the notch height.
        if (shouldHideHeader) {
            mWebViewContainer.post(() -> {
                ExtensionsKt.tryCatch(() -> {
                    back.setVisibility(View.GONE);
                    line.setVisibility(View.INVISIBLE);
                    String u = mUrl;
                    if (SonicEngineV2.hasLocalResource(u)) {
                        close.setVisibility(View.GONE);
                    }
                    InnerNotchProperty safeAreaProp = getNotchProperty();
                    if (safeAreaProp != null) {
                        if (!ScreenUtil.isLandscape(this)) {
                            notchView = new View(this);
                            // With a notch height of 80 px, the container starts 80 px lower and
                            // the 80 px strip added to the root fills the gap above it.
                            mWebViewContainer.setPadding(0, safeAreaProp.getNotchHeight(), 0, 0);
                            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, safeAreaProp.getNotchHeight());
                            notchView.setLayoutParams(layoutParams);
                            if (mRootView != null) {
                                mRootView.addView(notchView);
                            }
                            if (!TextUtils.isEmpty(bgColor)) {
                                notchView.setBackgroundColor(Color.parseColor(bgColor));
                            }
                        } else {
                            mWebViewHeaderContainer.setPadding(
                                    safeAreaProp.getNotchHeight(),
                                    0,
                                    safeAreaProp.getNotchHeight(),
                                    0);
                        }
                    }
                    return null;
                }, e -> null);
            });
        }
    }

    private void hideHeader() {
        // Runs after a successful load: in hideable mode the page draws its own top, so the native
        // header and notch strip are removed. The null checks cover landscape or an early return,
        // where no strip exists.
        if (shouldHideHeader) {
            mWebViewHeaderContainer.setVisibility(View.GONE);
            if (mRootView != null && notchView != null) {
                mRootView.removeView(notchView);
            }
        }
    }

    private void hideLoading() {
        // Stops and hides only when the background is an AnimationDrawable, mirroring the
        // condition in showLoading.
        if (loading != null) {
            if (loading.getBackground() instanceof AnimationDrawable) {
                ((AnimationDrawable) loading.getBackground()).stop();
                loading.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 检测是否支持跳转deeplink
     */
    private boolean isSupportDeepLink(String url) {
        // Null or empty URLs never count as deep links.
        if (!TextUtils.isEmpty(url)) {
            for (String scheme : DEEPLINK_SCHEME) {
                if (url.startsWith(scheme)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void loadErrorView() {
        this.mWebViewErrorContainer.setVisibility(View.VISIBLE);
        this.mLoadStatusText.setText(R.string.sdk_web_page_load_error_info);
    }

    /**
     * Asks the page for every element carrying the ixriza-sdk-field attribute, collected into a
     * JSON object string, and passes it on to handleFinalLoadSuccessView. A timer of
     * META_JS_PARSE_WATCHER_INTERVAL_TIME, disposed on destroy, reveals the page anyway if no
     * answer has arrived.
     */
    @Deprecated
    private void loadSuccessView() {
        this.mWebView.evaluateJavascript("(function () { \n    var data = {}; \n    var $sdkMetas = document.querySelectorAll('[ixriza-sdk-field]'); \n    for (var i = 0; i  < $sdkMetas.length; i++) { \n        data[$sdkMetas[i].getAttribute('ixriza-sdk-field')] = $sdkMetas[i].getAttribute('ixriza-sdk-value') || ''; \n    }; \n    return JSON.stringify(data); \n})();", new ValueCallback<String>() {
            public void onReceiveValue(String value) {
                JsonReader jsonReader = new JsonReader(new StringReader(value));
                jsonReader.setLenient(true);
                String infoStr = "";
                try {
                    try {
                        // evaluateJavascript returns the script result JSON-encoded, so a returned
                        // string arrives quoted and nextString removes that layer. A null or
                        // non-string token leaves infoStr empty.
                        if (jsonReader.peek() != JsonToken.NULL && jsonReader.peek() == JsonToken.STRING) {
                            infoStr = jsonReader.nextString();
                        }
                    } catch (IOException e) {
                        Map<String, String> data = new HashMap();
                        data.put("parse ixriza html header meta info: ", value);
                        IxriZaLogger.logError("common", e, data);
                    }
                } catch (Throwable th) {
                    try {
                        jsonReader.close();
                    } catch (IOException e) {
                    }
                    handleFinalLoadSuccessView("");
                    throw th;
                }
                try {
                    jsonReader.close();
                } catch (IOException iOException) {
                }
                handleFinalLoadSuccessView(infoStr);
            }
        });
        Observable.timer(META_JS_PARSE_WATCHER_INTERVAL_TIME, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event
                .ON_DESTROY))).subscribe(new Consumer<Long>() {
            public void accept(Long aLong) throws Exception {
                if (!mMetaJsParseFinished) {
                    handleFinalLoadSuccessView(null);
                }
            }
        });
    }

    private void netErrorView() {
        // Posted after the task queued by handleNotch, so the close button becomes visible even
        // when that task hid it, leaving a way out of the no-signal screen.
        this.mWebViewContainer.post(() -> {
            close.setVisibility(View.VISIBLE);
            mWebViewErrorContainer.setVisibility(View.VISIBLE);
            mLoadStatusText.setText(R.string.sdk_hint_no_signal);
            hideLoading();
        });
    }

    /**
     * Must run before the transition is chosen, since it may clear withAni. The URL is
     * percent-decoded before parsing so encoded query parameters become readable. The server's
     * preload color is taken first, and a valid bgColor query value overrides it. Any failure is
     * logged and keeps the values already set.
     */
    private void preParseUri() {

        if (TextUtils.isEmpty(mUrl)) {
            return;
        }

        try {
            ServerConfig serverConfig = ServerConfigManager.getInstance().getServerConfig();
            bgColor = serverConfig != null ? serverConfig.getPreloadH5Bg(mUrl) : null;
            Uri uri = Uri.parse(URLDecoder.decode(mUrl, "UTF-8"));
            if (uri != null) {
                String orientation = uri.getQueryParameter("orientation");
                if (TextUtils.equals("portrait", orientation)) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    withAni = false;
                } else if (TextUtils.equals("landscape", orientation)) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    withAni = false;
                }
                String url_bgColor = uri.getQueryParameter("bgColor");
                // Accepts exactly 3, 6 or 8 hex digits without a leading '#'; values such as "red"
                // or "ffff" are ignored.
                if (!TextUtils.isEmpty(url_bgColor) &&
                        Pattern.compile("^([a-fA-F0-9]{3}|[a-fA-F0-9]{6}|[a-fA-F0-9]{8})$")
                                .matcher(url_bgColor).matches()) {
                    if (url_bgColor.length() == 3) { // #fff -> #ffffff
                        char red = url_bgColor.charAt(0);
                        char green = url_bgColor.charAt(1);
                        char blue = url_bgColor.charAt(2);
                        url_bgColor = "" + red + red + green + green + blue + blue;
                    }
                    // Color.parseColor reads the 8-digit form as alpha first, so "80ffffff" gives
                    // half-transparent white.
                    bgColor = "#" + url_bgColor;
                }
            }
        } catch (Exception e) {
            LogUtil.e(e.toString());
        }
    }

    /**
     * 只有服务端开关开启的时候才发送，上报只有一次
     */
    private void report(int result) {
        // The URL tag prefers the WebView's current URL, which can differ from mUrl after
        // redirects or the added safe-area parameter. The timestamps and result are flattened into
        // the tags through GsonUtil. Resetting nativeLoadingStartTime lets a new timer start,
        // though initReported blocks any further report from this activity.
        if (initReported) {
            return;
        }
        ServerConfig config = ServerConfigManager.getInstance()
                .getServerConfig();
        if (config == null || !config.isH5TraceEnable()) {
            return;
        }

        Map tags = new HashMap<>(16);
        tags.put("reporter", "sdk");
        tags.put("url", TextUtils.isEmpty(mWebView.getUrl()) ? mUrl : mWebView.getUrl());
        tags.put("traceId", mTraceId);
        tags.putAll(GsonUtil.parseToMap(new H5TraceEntity(webviewStartTime,
                webviewEndTime,
                nativeLoadingStartTime,
                nativeLoadingEndTime,
                result)));

        IxriZaLogger.logInfo("common", "h5trace", tags, null);
        nativeLoadingStartTime = 0;
        initReported = true;
    }

    /**
     * 对h5页面加载时发生的错误进行上报
     */
    private void reportLoadResourceError() {
        // Unlike report, this runs after every finished page. The list is copied into temp and
        // then cleared, so entries already sent are not sent again with the next page.
        ServerConfig config = ServerConfigManager.getInstance()
                .getServerConfig();
        if (config == null || !config.isH5TraceEnable()) {
            return;
        }

        //如果有页面加载错误信息就发送
        if (!resourceErrorList.isEmpty()) {
            //线程安全，copy收集到的错误信息，放到临时集合里
            List<H5LoadResourceErrorEntity> temp = new ArrayList<>(resourceErrorList);
            //清空原数据
            resourceErrorList.clear();
            Map resourceMap = new HashMap(3);
            resourceMap.put("type", "h5_resource_error");
            //添加错误信息内容
            resourceMap.put("list", temp);
            Map tags = new HashMap<>(16);
            tags.put("url", mUrl);
            tags.put("traceId", mTraceId);
            tags.put("reporter", "sdk");
            tags.put("content", resourceMap);
            IxriZaLogger.logInfo("common", "h5trace", tags, null);
        }
    }

    /**
     * An explicit fullscreen=true or fullscreen=false query decides directly. Otherwise the header
     * is hidden when the URL's host is a substring of any first-party domain; for example, host
     * "b.com" matches a listed "a.b.com". A decode or parse failure leaves the host null, which
     * yields false.
     */
    private boolean shouldHideHeader() {
        String url = null;
        try {
            Uri uri = Uri.parse(URLDecoder.decode(mUrl, "UTF-8"));
            if (uri != null) {
                url = uri.getHost();
                String fullscreen = uri.getQueryParameter("fullscreen");
                if ("true".equals(fullscreen)) {
                    return true;
                } else if ("false".equals(fullscreen)) {
                    return false;
                }
            }
        } catch (Throwable e) {
        }
        List<String> h5Domain = getH5Domain();
        if (!TextUtils.isEmpty(url)) {
            for (String domain : h5Domain) {
                if (domain.contains(url)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void showLoading() {
        // Places the spinner 24.8% down the screen, for example 496 px on a 2000 px tall screen.
        // The cast requires its parent to be a FrameLayout.
        if (loading != null) {
            if (loading.getBackground() instanceof AnimationDrawable) {
                ViewGroup.LayoutParams layoutParams = loading.getLayoutParams();
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) layoutParams;
                lp.topMargin = (int) (ScreenUtil.getScreenHeight(this) * 0.248f);
                loading.setLayoutParams(lp);
                loading.setVisibility(View.VISIBLE);
                ((AnimationDrawable) loading.getBackground()).start();
            }
        }
    }

    /**
     * True exactly in hideable-header mode, where handleNotch applies the notch padding itself.
     */
    @Override
    public boolean adaptNotchByChild() {
        return this.shouldHideHeader;
    }

    /**
     * Called from onPageFinished for every page. It hides the spinner and shows the error view or
     * removes the header, then stamps the end time. Finally it sends the one-time trace with the
     * result, then any resource errors collected since the page started.
     */
    public void doOnPageFinished() {
        hideLoading();
        if (mErrorLoad) {
            loadErrorView();
        } else {
            hideHeader();
        }
        nativeLoadingEndTime = System.currentTimeMillis();
        if (mErrorLoad) {
            report(RESULT_FAILE);
        } else {
            report(RESULT_OK);
        }

        reportLoadResourceError();
    }

    public WebResourceResponse doShouldInterceptRequest(final WebView view, String url) {
        if (!TextUtils.isEmpty(url) && url.startsWith("social-web-image://")) { // 读取图片数据返回给webview
            final String imgUrl = url.substring(19).trim();
            try {
                byte[] imgBytes = BitmapUtil.getBytes(this, imgUrl, 1280, 1280);
                ByteArrayInputStream imgStream = new ByteArrayInputStream(imgBytes);
                return new WebResourceResponse("image/jpg", "UTF-8", imgStream);
            } catch (Exception e) {
                IxriZaLogger.logError("common", e);
            }
            return null;
        }
        return null;
    }

    /**
     * The transition is overridden right after super.finish so it applies to the closing
     * animation. withAni is false when the URL fixed the orientation, and then no animation plays.
     */
    @Override
    public void finish() {
        super.finish();
        if (withAni) {
            overridePendingTransition(R.anim.enter, R.anim.exit);
        } else {
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Returns a new bridge on every call, lottery or social depending on the launch flag. The
     * social one takes mTraceId, so it must be called after the trace id is set.
     */
    public IJsInterface getJsInterface() {
        return mIsLottery ? new LotteryJsInterface() : new SocialJsInterface(this.mTraceId);
    }

    @Override
    public int getNotchBgColor() {
        return ContextCompat.getColor(this, R.color.omt_sdk_social_webview_header_bg);
    }

    /**
     * Forwards every result to the bound bridge so pages that started other activities receive the
     * outcome; bridge exceptions are logged instead of propagating.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mJsInterface != null) {
            try {
                mJsInterface.onActivityResult(requestCode, resultCode, data);
            } catch (Exception e) {
                IxriZaLogger.logError("common", e);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Walks back through the page's own history before leaving the activity.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Back goes through onBackPressed and so walks web history first; close ends the activity
        // at once.
        if (v.getId() == R.id.header_back_btn) {
            onBackPressed();
        } else if (v.getId() == R.id.header_close_btn) {
            finish();
        }
    }

    /**
     * Order matters: the URL is read before preParseUri, which sets orientation, color and withAni
     * used right after. The trace id and lottery flag are set before the bridge is created, and
     * views are looked up only after the layout chosen by shouldHideHeader is set. A failed
     * inflate or a missing network returns early, and the WebView is then never configured or
     * loaded.
     */
    @Override
    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public void onCreateActivity(Bundle savedInstanceState) {
        Intent intent = getIntent();
        mUrl = intent.getStringExtra(KEY_URL);
        preParseUri();

        if (withAni) {
            overridePendingTransition(R.anim.enter, R.anim.exit);
        } else {
            overridePendingTransition(0, 0);
        }
        webviewStartTime = System.currentTimeMillis();
        LanguageUtil.updateLanguage(this, IxriZaCore.getGameLanguage());
        this.mTraceId = UUID.randomUUID().toString();
        this.mIsLottery = intent.getBooleanExtra(KEY_IS_LOTTERY, false);
        shouldHideHeader = shouldHideHeader();
        try {
            setContentView(shouldHideHeader ? R.layout.ixriza_social_webview_activity :
                    R.layout.ixriza_social_webview_activity_fixed_header);
        } catch (Throwable e) {
            IxriZaLogger.logError("common", e);
            return;
        }

        KeyboardHeightAdjuster.install(this, this.needNotchScreenAdapter, this.isMeizuShortEdges);
        mLoadStatusText = findViewById(R.id.tvLoadFailed);
        // The error text is limited to 70% of the screen width, for example 756 px on a 1080 px
        // wide screen.
        mLoadStatusText.setWidth((int) (ScreenUtil.getScreenWidth(this) * 0.7));
        this.mWebViewErrorContainer = findViewById(R.id.llFail);
        this.mWebViewContainer = findViewById(R.id.webview_container);
        this.mWebViewHeaderContainer = findViewById(R.id.webview_header_container);

        back = findViewById(R.id.header_back_btn);
        back.setOnClickListener(this);
        line = findViewById(R.id.line);

        this.mWebViewHeaderTitle = findViewById(R.id.header_title);
        close = findViewById(R.id.header_close_btn);
        close.setOnClickListener(this);
        this.mWebView = findViewById(R.id.web_view);
        loading = findViewById(R.id.loading);
        mRootView = findViewById(R.id.rootView);
        handleBgColor();
        handleNotch();
        showLoading();
        try {
            // Without a connection, the no-signal view replaces the spinner and no client or
            // bridge is attached. An exception from the check is treated the same way.
            if (!NetWorkUtil.isConnected()) {
                netErrorView();
                return;
            }
        } catch (Exception e2) {
            netErrorView();
            return;
        }
        this.mWebView.setWebChromeClient(this.mWebChromeClient);
        this.mWebView.setWebViewClient(this.mWebViewClient);
        this.mJsInterface = getJsInterface();
        if (this.mJsInterface != null) {
            this.mJsInterface.bind(this, this.mWebView);
        }

        WebSettings settings = this.mWebView.getSettings();
        // 使用服务端下发的h5 cache开关
        ServerConfig mSerCfg = ServerConfigManager.getInstance().getServerConfig();
        // The HTTP cache is bypassed unless server config exists and enables H5 caching.
        if (mSerCfg == null || !mSerCfg.isH5LoadCache())
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAllowFileAccess(true);
        webviewEndTime = System.currentTimeMillis();
        // Cleared just before loading so only failures of this load count.
        mErrorLoad = false;
        // Posted to the header so its measured height is known; that height and the notch height
        // go to SonicEngineV2 in dp. In hideable mode the notch height is also appended as
        // getSafeAreaTop, after '?' when the URL has no query and '&' otherwise. For example,
        // .../page becomes .../page?getSafeAreaTop=24.
        mWebViewHeaderContainer.post(() -> {
            if (shouldHideHeader) {
                mUrl = mUrl + (Uri.parse(mUrl).getQuery() == null ? "?" : "&") + "getSafeAreaTop=" + ScreenUtil.px2dp(this, getNotchProperty().getNotchHeight());
            }
            SonicEngineV2.loadHtml(mWebView, mUrl, getH5Domain(), IxriZaCore.getGameLanguageStr(), ScreenUtil.px2dp(this, getNotchProperty().getNotchHeight()), ScreenUtil.px2dp(this, mWebViewHeaderContainer.getMeasuredHeight()));
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        H5ResourceReleaser.release(mUrl);
        if (mJsInterface != null) {
            mJsInterface.unbind();
        }
        if (this.mWebView != null) {
            this.mWebView.removeAllViews();
            ViewParent parent = this.mWebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(this.mWebView);
            }
            this.mWebView.setWebChromeClient(null);
            this.mWebView.setWebViewClient(null);
            this.mWebView.destroy();
        }
    }

    /**
     * Empty, so titles passed as text, such as the page title from onReceivedTitle, leave the
     * header unchanged.
     */
    @Override
    public void setTitle(CharSequence title) {
    }

    /**
     * Only resource-id titles reach the header; the title view is found in onCreateActivity, so
     * this works only after that has run.
     */
    @Override
    public void setTitle(int titleId) {
        this.mWebViewHeaderTitle.setText(titleId);
    }
}
