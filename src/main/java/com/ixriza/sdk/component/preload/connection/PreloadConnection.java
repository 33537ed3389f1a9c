package com.ixriza.sdk.component.preload.connection;

import java.io.InputStream;

/** One download of a preloaded resource: connect, read the body, then disconnect. */
public interface PreloadConnection {

    /** Requests the URL; a failure is kept for {@link #lastError()}. */
    void connect(String url);

    /** The body of a successful answer, or null when the request failed. */
    InputStream inputStream();

    /** Why the last request failed, or null. */
    String lastError();

    void disconnect();
}
