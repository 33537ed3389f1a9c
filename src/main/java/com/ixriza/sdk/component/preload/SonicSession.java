/*
 * Holds one preload session: the sub-resource URLs that a config lists for a game id, each mapped
 * to a SubResource stored in the cache key's directory. preloadResources queues every resource on
 * the engine executor. requestResource turns a cached entry into a WebResourceResponse and returns
 * null when nothing is cached.
 */
package com.ixriza.sdk.component.preload;

import android.net.Uri;
import android.webkit.WebResourceResponse;

import com.ixriza.sdk.user.facebook.PreloadUtils;
import com.ixriza.sdk.user.facebook.SubResource;

import java.io.InputStream;
import java.net.URLDecoder;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SonicSession {

    public String sessionId;
    public String cacheKey;
    public Map<String, SubResource> resources;


    public SonicSession(String id, String cacheKey, String gameAppId, ResourceConfig config) {
        this.sessionId = id;
        this.cacheKey = cacheKey;
        if (config != null) {
            // Stays null when config is null, which makes the other methods do nothing. Duplicate
            // URLs collapse into one entry.
            this.resources = new HashMap<>(config.getSubResourceSize(gameAppId));

            List<String> cachList = config.getSubResourceUrls(gameAppId);
            int size = cachList.size();
            for (int i = 0; i < size; i++) {
                resources.put(cachList.get(i), new SubResource(cachList.get(i), CacheManager.getInstance().getCacheDirFor(cacheKey)));
            }
        }
    }

    public void preloadResources() {

        if (resources != null) {
            Collection<SubResource> values = resources.values();
            if (values != null) {
                // One task per resource, so with the default executor each may run on its own
                // thread.
                for (final SubResource v : values) {
                    SonicEngine.getInstance().getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            v.preload();
                        }
                    });
                }
            }
        }
    }


    public boolean hasResource(String resourceUrl) {
        if (resources == null) {
            return false;
        }

        return resources.containsKey(resourceUrl);
    }

    public WebResourceResponse requestResource(String url) {

        if (url == null || url.length() == 0 || resources == null) {
            return null;
        }

        SubResource buffer;
        if (!hasResource(url)) {
            try {
                Uri uri = Uri.parse(url);
                String newUrl = URLDecoder.decode(uri.getScheme() + "://" + uri.getAuthority() + uri.getPath(), "utf-8");
                buffer = resources.get(newUrl);
            } catch (Throwable e) {
                buffer = resources.get(url);
            }
        } else {
            buffer = resources.get(url);
        }

        if (buffer != null) {
            // A null stream, such as for a resource not yet downloaded, yields null. The MIME type
            // comes from the URL and the charset is fixed to utf-8.
            InputStream is = buffer.getInputStream();
            if (is != null) {
                new StringBuilder().append(url).append(" cache hit");
                String mimeType = PreloadUtils.getMimeType(url);

                return new WebResourceResponse(mimeType, "utf-8", is);
            } else {
                new StringBuilder().append(url).append(" no cache hit");
                return null;
            }
        } else {
            new StringBuilder().append(url).append(" no resource hit");
            return null;
        }
    }

}
