/*
 * Runs two local HTTP servers, one answering 500 and one answering 200, and registers them as the
 * primary and retry urls of a host named retryHost. A request tagged with a Retrofit Invocation
 * for a method annotated with that host name goes through the interceptor. It must end with the
 * retry server's answer after exactly one hit on the primary. The servers are kept in a list so
 * the after-method stops every one.
 */
package com.ixriza.sdk.core.http;

import static org.junit.Assert.assertEquals;

import com.ixriza.sdk.core.config.SDKConfig;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Invocation;

@RunWith(RobolectricTestRunner.class)
public class SdkUrlInterceptorTest {

    /**
     * Exists only to carry the host tag annotation. Its call method is never invoked, just looked
     * up by reflection for the Invocation tag.
     */
    interface Api {
        @SdkUrlInterceptor.UrlHostTagName(hostTagName = "retryHost")
        void call();
    }

    private final List<HttpServer> servers = new ArrayList<>();

    @After
    public void stopServers() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
    }

    @Test
    public void failedRequestIsRetriedOnTheRetryHost() throws Exception {
        AtomicInteger primaryHits = new AtomicInteger();
        String primary = serve(500, "down", primaryHits);
        String retry = serve(200, "ok", new AtomicInteger());
        SDKConfig.UrlHostConfig host = new SDKConfig.UrlHostConfig();
        host.name = "retryHost";
        host.url = primary;
        host.retryUrl = retry;
        SdkHttpUrlManager.init(Collections.singletonList(host));

        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new SdkUrlInterceptor()).build();
        // The Invocation tag names Api.call, whose annotation gives the host name retryHost. An
        // empty argument list is enough.
        Request request = new Request.Builder().url(primary + "api/call")
                .tag(Invocation.class, Invocation.of(Api.class.getDeclaredMethod("call"), Collections.emptyList()))
                .build();
        try (Response response = client.newCall(request).execute()) {
            assertEquals(200, response.code());
            assertEquals("ok", response.body().string());
        }
        // Exactly one hit on the primary means the failing answer was not repeated on the same
        // host.
        assertEquals(1, primaryHits.get());
    }

    private String serve(int status, String body, AtomicInteger hits) throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the base url.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // Every path gets the same status and body, and each request raises the hit counter.
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            byte[] bytes = body.getBytes();
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        servers.add(server);
        // The trailing slash lets callers append a relative path such as api/call.
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }
}
