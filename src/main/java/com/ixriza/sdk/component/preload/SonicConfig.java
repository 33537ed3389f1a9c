package com.ixriza.sdk.component.preload;

import com.ixriza.sdk.component.preload.connection.ConnectionFactory;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Settings of the preload engine (v1). Unset, the engine keeps its defaults: cache under
 * cacheDir/preload, OkHttp downloads, an unbounded thread pool, preload on, no event reporting.
 */
public class SonicConfig {

    private String cacheDir;
    private ConnectionFactory connectionFactory;
    private boolean enablePreload = true;
    private EventReportProvider eventReportProvider;
    private ThreadPoolExecutor executor;

    public String getCacheDir() {
        return cacheDir;
    }

    public ConnectionFactory getConnectionFactory() {
        return connectionFactory;
    }

    public boolean isEnablePreload() {
        return enablePreload;
    }

    public EventReportProvider getEventReportProvider() {
        return eventReportProvider;
    }

    public ThreadPoolExecutor getExecutor() {
        return executor;
    }
}
