/*
 * Keeps, per cache key, a directory under the engine's cache root and a preference store holding
 * the last manifest JSON with its version. registerCache must run for a key before loadConfigAsync
 * or readConfig, because both look the store up in configStores. loadConfigAsync reuses the saved
 * manifest when the version matches. Otherwise it downloads and saves the new manifest, empties
 * the key's directory and passes the config to the callback.
 */
package com.ixriza.sdk.component.preload;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.ixriza.sdk.user.facebook.PreferenceStore;
import com.ixriza.sdk.user.facebook.PreloadLogger;
import com.ixriza.sdk.user.facebook.PreloadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CacheManager {

    /**
     * Double-checked locking, where volatile publishes the fully built instance. After reset() the
     * next call builds fresh maps and reads the cache root again.
     */
    public static volatile CacheManager instance = null;

    public static CacheManager getInstance() {
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null) {
                    instance = new CacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * Captured once, so a changed engine cache dir applies only after reset().
     */
    public File rootDir;
    public Map<String, String> cacheDirs;
    public Map<String, PreferenceStore> configStores;


    public CacheManager() {
        cacheDirs = new HashMap<>();
        configStores = new HashMap<>();
        rootDir = SonicEngine.getInstance().getCacheDir();
    }


    /**
     * The same name is used for the directory and for the preference store, which keeps a key's
     * files and saved manifest paired.
     */
    public String toCacheDirName(String key) {
        return PreloadUtils.toFileName(key);
    }


    /**
     * 创建缓存目录
     *
     * @param key key
     */
    public void ensureCacheDir(String key) {
        File file = new File(rootDir.getAbsolutePath() + File.separator + toCacheDirName(key));
        if (!file.exists()) {
            file.mkdirs();
        }
        cacheDirs.put(key, file.getAbsolutePath());
    }


    public void registerCache(Context appContext, String key) {
        ensureCacheDir(key);
        PreferenceStore store = new PreferenceStore(appContext, toCacheDirName(key));
        configStores.put(key, store);
    }

    public interface ConfigCallback {
        void onConfigLoaded(ResourceConfig config);
    }

    /**
     * The callback runs on an executor thread and receives null if the download or parsing throws.
     */
    public void loadConfigAsync(final String key, final String manifesUrl, final String gameAppId, final String version, final ConfigCallback callback) {
        SonicEngine.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // True when nothing is stored yet or the version differs. For example, stored "3"
                // against requested "4" triggers a download.
                boolean isVersionChanged = isVersionChanged(key, version);
                ResourceConfig config = null;
                PreferenceStore store = configStores.get(key);
                String json = null;
                config = readConfig(key);
                if (!isVersionChanged) {
                    //版本未变
                    if (callback != null) {
                        callback.onConfigLoaded(config);
                    }
                    return;
                }
                try {
                    //更新配置
                    json = PreloadUtils.fetchString(manifesUrl);
                    Gson gson = new Gson();
                    config = gson.fromJson(json, ResourceConfig.class);
                    // Only a non-empty body is saved, so an empty response keeps the old manifest
                    // and version, and the next call checks again.
                    if (!TextUtils.isEmpty(json)) {
                        PreloadLogger.log("config", "json:"+json);
                        writeConfigFields(store, json, version);
                    }

                    // Runs after saving and before the callback, so the session built from the new
                    // config downloads into an emptied directory.
                    refreshCacheList(key);

                    if (callback != null) {
                        callback.onConfigLoaded(config);
                    }
                } catch (Exception e) {
                    PreloadUtils.reportError("CacheManager|getConfig|run", json, e);
                    PreloadLogger.log("preload",Log.getStackTraceString(e));
                    if (callback != null) {
                        callback.onConfigLoaded(null);
                    }
                }
            }

        });
    }


    /**
     * Empty when the key was never registered, which isVersionChanged counts as a change.
     */
    public String readVersion(String key) {
        PreferenceStore store = configStores.get(key);
        return store != null ? store.getString("version") : "";
    }

    public boolean isVersionChanged(String key, String version) {
        String sVersion = readVersion(key);
        return TextUtils.isEmpty(sVersion) || !sVersion.equals(version);
    }

    public ResourceConfig readConfig(String key) {
        String json = configStores.get(key).getString("manifest");
        PreloadLogger.log("config", "json:"+json);

        ResourceConfig config =null;
        try {
            config = new Gson().fromJson(json, ResourceConfig.class);
        } catch (Exception e) {
            PreloadLogger.log("preload",Log.getStackTraceString(e));
            PreloadUtils.reportError("CacheManager|getConfigFromSp", json, e);
        }
        return config;
    }

    public void writeConfigFields(PreferenceStore store, String json, String version) {
        store.putString("manifest", json);
        store.putString("version", version);
    }


    /**
     * 刷新缓存列表，删除不需要的文件
     *
     * @param key key
     */
    public void refreshCacheList(String key) {
        //清理不需要的文件
        List<String> name = new ArrayList<>();
        String dir = getCacheDirFor(key);
        List<String> nameList = PreloadUtils.listFileNames(dir);
        if (nameList != null) {
            name.addAll(nameList);
        }
        PreloadUtils.deleteFiles(dir, name);

    }

    /**
     * Deletes files not named after the new config's sub-resource URLs. For example, a directory
     * with a, b and c, where the URLs map to a and c, loses b.
     */
    public void cleanStaleFiles(ResourceConfig config, ResourceConfig newConfig, String cacheKey, String gameAppId) {
        List<String> name = new ArrayList<>();
        String dir = getCacheDirFor(cacheKey);
        List<String> nameList = PreloadUtils.listFileNames(dir);
        if (nameList != null) {
            name.addAll(nameList);
        }

        List<String> matchs = newConfig.getSubResourceUrls(gameAppId);

        if (matchs != null) {
            int size = matchs.size();
            for (int i = 0; i < size; i++) {
                // Converts the URLs to file names in place so they can be compared with directory
                // entries.
                matchs.set(i, PreloadUtils.toFileName(matchs.get(i)));
            }
            name.removeAll(matchs);
        }

        PreloadUtils.deleteFiles(dir, name);
    }

    /**
     * An unknown key gets its directory created on first lookup.
     */
    public String getCacheDirFor(String key) {
        String dir = cacheDirs.get(key);
        if (TextUtils.isEmpty(dir)) {
            ensureCacheDir(key);
            return cacheDirs.get(key);
        }
        return dir;
    }

    public static void reset() {
        instance = null;
    }
}
