/*
 * Publishes three files and a manifest on the web backend stub, then preloads the manifest for the
 * faq module and game 10001. It then checks which files land in the session cache. Only the common
 * file and the requested game's file may be fetched, while the other game's file is neither cached
 * nor requested. Sessions are looked up by module and the last preload argument, and the backend's
 * request log proves each cached file was fetched once.
 */
package com.ixriza.sdk.component.preload;

import static com.ixriza.sdk.MainLooperAwait.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.webkit.WebResourceResponse;

import com.ixriza.sdk.stub.WebBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

/** Preload v1: a manifest's sub-resources fetched into the cache and served from it. */
@RunWith(RobolectricTestRunner.class)
public class SonicEnginePreloadTest {

    @Test
    public void aManifestsSubResourcesAreFetchedAndServedFromTheCache() throws Exception {
        WebBackend backend = WebBackend.get();
        String css = backend.publishFile("a.css", "body{}");
        String js = backend.publishFile("b.js", "var b;");
        String other = backend.publishFile("c.js", "var c;");
        // common lists files for every game, while games maps an app id to its own list. So 10001
        // picks b.js, and 2 would pick c.js.
        String manifest = backend.publishFile("manifest.json", "{\"common\":[\"" + css + "\"],\"games\":{\"10001\":[\""
                + js + "\"],\"2\":[\"" + other + "\"]}}");
        SonicEngine.init(RuntimeEnvironment.getApplication(), new SonicConfig());
        SonicEngine.getInstance().preload("faq", manifest, "10001", "1");
        // The session can exist before its resources are cached, so the wait checks both that it
        // exists and that the game's file is served.
        await(() -> SonicEngine.getInstance().getSession("faq", "1") != null
                && SonicEngine.getInstance().getSession("faq", "1").requestResource(js) != null);
        SonicSession session = SonicEngine.getInstance().getSession("faq", "1");
        assertFalse(session.hasResource(other));
        assertNull(session.requestResource(other));

        // The common file may finish later than the game's file, so it is awaited on its own.
        await(() -> session.requestResource(css) != null);
        // a query is ignored: the resource is found by scheme, host and path
        WebResourceResponse response = session.requestResource(css + "?v=2");
        assertEquals("body{}", new String(response.getData().readAllBytes(), StandardCharsets.UTF_8));
        // A single backend request for a.css shows the second read, with its query added, came
        // from the cache.
        assertEquals(1, backend.requests().stream().filter("files/a.css"::equals).count());
        assertEquals(0, backend.requests().stream().filter("files/c.js"::equals).count());
    }
}
