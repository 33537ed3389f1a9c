package com.ixriza.sdk.social.web.model;

/** A resource a web page failed to load: the HTTP status or WebView error code, and its URL. */
public class H5LoadResourceErrorEntity {

    private final int code;
    private final String url;

    public H5LoadResourceErrorEntity(int code, String url) {
        this.code = code;
        this.url = url;
    }
}
