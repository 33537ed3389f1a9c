/*
 * Process-wide preload engine holding the app context and config from init, the cache root, the
 * executor, the connection factory, the preload switch and the sessions keyed by cache key plus
 * version. init must come before the first getInstance, and the config is applied only once, in
 * the constructor. preload checks its arguments, registers the key with CacheManager and loads the
 * manifest asynchronously. A non-null config then yields a reused or new session whose resources
 * download on the executor.
 */
package com.ixriza.sdk.component.preload;

import android.content.Context;
import android.text.TextUtils;

import com.ixriza.sdk.component.preload.connection.ConnectionFactory;
import com.ixriza.sdk.user.facebook.DefaultConnectionFactory;
import com.ixriza.sdk.user.facebook.PreloadLogger;
import com.ixriza.sdk.user.facebook.PreloadUtils;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SonicEngine {
    public static volatile SonicEngine instance;

    public static Context appContext;
    public static SonicConfig config;
    public File cacheDir;

    public Map<String, SonicSession> sessions = Collections.synchronizedMap(new HashMap<String, SonicSession>());

    public Map<String, String> sessionKeyMappings = new HashMap<>();

    /**
     * No core threads and a SynchronousQueue, so each task goes to an idle thread or a new one
     * with no upper bound. Idle threads end after 60 seconds.
     */
    public ThreadPoolExecutor executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
            60L, TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>());
    public ConnectionFactory connectionFactory = new DefaultConnectionFactory();
    public EventReportProvider eventReportProvider;
    public boolean preloadEnabled = true;

    public static SonicEngine getInstance() {
        if (instance == null) {
            synchronized (SonicEngine.class) {
                if (instance == null) {
                    instance = new SonicEngine();
                }
            }
        }
        return instance;
    }

    public static void init(Context context, SonicConfig config) {
        appContext = context;
        SonicEngine.config = config;
    }

    public SonicEngine() {
        if (appContext == null) {
            throw new IllegalStateException("must call init first");
        }

        applyConfig();
    }

    /**
     * A non-empty configured path is created here. The default <app cache>/preload is created
     * later by the mkdirs in CacheManager.ensureCacheDir.
     */
    public void initCacheDir() {
        String dir = config.getCacheDir();
        if (!TextUtils.isEmpty(dir)) {
            File file = new File(dir);
            if (!file.exists()) {
                file.mkdirs();
            }
            cacheDir = file;
        }

        if (cacheDir == null) {
            cacheDir = new File(appContext.getCacheDir().getAbsolutePath() + File.separator + "preload");
        }
    }

    /**
     * A null config becomes a default SonicConfig. The factory and executor are replaced only when
     * the config supplies non-null values, while the switch and report provider are copied as
     * given.
     */
    public void applyConfig() {
        if (config == null) {
            config = new SonicConfig();
        }

        initCacheDir();

        if (config.getConnectionFactory() != null) {
            connectionFactory = config.getConnectionFactory();
        }

        preloadEnabled = config.isEnablePreload();

        eventReportProvider = config.getEventReportProvider();

        if (config.getExecutor() != null) {
            executor = config.getExecutor();
        }
    }

    public void putSessionKeyMapping(String url, String sessionKey) {
        sessionKeyMappings.put(url, sessionKey);
    }

    public String getSessionKeyMapping(String url) {
        return sessionKeyMappings.get(url);
    }

    /**
     * Synchronised so two callbacks for the same key and version cannot build two sessions. An
     * existing session is returned even when a different config is passed.
     */
    public synchronized SonicSession getOrCreateSession(String cacheKey, String version, String gameAppId, ResourceConfig config) {

        String sessionId = PreloadUtils.buildSessionKey(cacheKey, version);

        SonicSession session = sessions.get(sessionId);
        if (session != null) {
            return session;
        }

        if (config == null) {
            config = new ResourceConfig();
        }

        session = new SonicSession(sessionId, cacheKey, gameAppId, config);
        sessions.put(sessionId, session);
        return session;
    }

    public File getCacheDir() {
        return cacheDir;
    }

    /**
     * Returns silently when preloading is off. Otherwise each argument must be non-empty, or the
     * call is logged and dropped.
     */
    public void preload(final String key, final String manifesUrl, final String gameAppId, final String version) {

        if (!preloadEnabled) {
            return;
        }

        if (TextUtils.isEmpty(key)) {
            PreloadLogger.log("preload","key is illegal");
            return;
        }

        if (TextUtils.isEmpty(manifesUrl)) {
            PreloadLogger.log("preload","mainfest url is illegal");
            return;
        }

        if (TextUtils.isEmpty(gameAppId)) {
            PreloadLogger.log("preload","gameAppId is illegal");
            return;
        }

        if (TextUtils.isEmpty(version)) {
            PreloadLogger.log("preload","version is illegal");
            return;
        }

        //注册缓存
        CacheManager.getInstance().registerCache(appContext, key);


        //加载配置后创建Session并预加载资源
        CacheManager.getInstance().loadConfigAsync(key, manifesUrl, gameAppId, version, new CacheManager.ConfigCallback() {
            @Override
            public void onConfigLoaded(ResourceConfig config) {
                // Runs on an executor thread. A null config, from a failed download or parse,
                // creates no session.
                if (config != null) {
                    SonicSession session = getOrCreateSession(key, version, gameAppId, config);
                    session.preloadResources();
                }
            }
        });
    }


    /**
     * Deletes the whole root asynchronously, leaving sessions and CacheManager's recorded paths as
     * they are.
     */
    public void clearAllCache() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                PreloadUtils.deleteFile(cacheDir);
            }
        });
    }

    public void clearCacheByKey(String key) {
        // Resolved on the calling thread, which creates and records the directory for an unknown
        // key before the task deletes it.
        String dir = CacheManager.getInstance().getCacheDirFor(key);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                PreloadUtils.deleteFile(new File(dir));
            }
        });
    }

    public ConnectionFactory getConnectionFactory() {
        return connectionFactory;
    }

    /**
     * Turning preloading off drops all sessions and resets CacheManager, so later preloads
     * register keys again. Turning it on only sets the flag.
     */
    public void enablePreload(boolean isEable) {
        preloadEnabled = isEable;
        if (!preloadEnabled) {
            if (sessions != null) {
                sessions.clear();
            }
            CacheManager.reset();
        }
    }

    public ThreadPoolExecutor getExecutor() {
        return executor;
    }

    public EventReportProvider getEventReportProvider() {
        return eventReportProvider;
    }

    /**
     * Null when no session exists yet for this key and version, for example while the manifest is
     * still loading.
     */
    public SonicSession getSession(String key, String version) {
        String sessionId = PreloadUtils.buildSessionKey(key, version);
        return sessions.get(sessionId);
    }
}
