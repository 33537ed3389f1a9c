/*
 * Builds the SSL socket factory and trust manager that OkHttp needs and returns them together in
 * SSLParams. The main overload makes one X509 trust manager, from the given certificates or from
 * the platform store, and optional key managers from a BKS store. It then starts a TLS context
 * with both. A failure in any of these steps is wrapped in an IllegalStateException, so callers
 * handle no checked exceptions.
 */
package com.ixriza.sdk.component.http.util;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * TLS settings for OkHttp. With no certificates the platform's trust store is used; with
 * certificates only those are trusted; a BKS key store adds a client certificate.
 */
public class SslUtil {

    /**
     * A matching pair: the factory's context was started with this same trust manager.
     */
    public static class SSLParams {
        public SSLSocketFactory sSLSocketFactory;
        public X509TrustManager trustManager;
    }

    public static SSLParams getSslSocketFactory() {
        // An empty array, not null, means no certificates of our own, so the platform trust store
        // is used.
        return getSslSocketFactory(null, null, new InputStream[0]);
    }

    public static SSLParams getSslSocketFactory(InputStream... certificates) {
        return getSslSocketFactory(null, null, certificates);
    }

    public static SSLParams getSslSocketFactory(InputStream bksFile, String password, InputStream... certificates) {
        try {
            X509TrustManager trustManager = trustManager(certificates);
            KeyManager[] keyManagers = keyManagers(bksFile, password);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(keyManagers, new TrustManager[]{trustManager}, null);
            SSLParams params = new SSLParams();
            params.sSLSocketFactory = sslContext.getSocketFactory();
            params.trustManager = trustManager;
            return params;
        } catch (Exception e) {
            throw new IllegalStateException("SSL setup failed", e);
        }
    }

    private static X509TrustManager trustManager(InputStream... certificates) throws Exception {
        KeyStore keyStore = null;
        if (certificates != null && certificates.length > 0) {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null) creates an empty store, so only the certificates added below are trusted.
            keyStore.load(null);
            int index = 0;
            for (InputStream certificate : certificates) {
                // Each caller's stream is closed once it has been read, and each certificate is
                // stored under its position as its alias: "0", "1", and so on.
                try (InputStream in = certificate) {
                    Certificate cert = factory.generateCertificate(in);
                    keyStore.setCertificateEntry(Integer.toString(index++), cert);
                }
            }
        }
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // When keyStore is still null here, init(null) falls back to the system's default trust
        // store.
        factory.init(keyStore);
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                return (X509TrustManager) manager;
            }
        }
        throw new IllegalStateException("no X509TrustManager");
    }

    private static KeyManager[] keyManagers(InputStream bksFile, String password) throws Exception {
        // Both the BKS stream and its password are needed, otherwise null key managers go to the
        // context and no client store is loaded.
        if (bksFile == null || password == null) {
            return null;
        }
        KeyStore clientKeyStore = KeyStore.getInstance("BKS");
        try (InputStream in = bksFile) {
            // The same password opens the store here and unlocks its keys in the factory below.
            clientKeyStore.load(in, password.toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(clientKeyStore, password.toCharArray());
        return factory.getKeyManagers();
    }
}
