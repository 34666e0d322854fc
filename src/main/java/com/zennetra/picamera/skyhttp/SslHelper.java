/*
 * Helpers for OkHttp TLS setup and Authorization header values. applyTrustedSsl reads a PEM asset,
 * and createSslMaterial turns its certificates into key and trust managers held in SslMaterial.
 * Those managers feed an SSLContext whose socket factory is set on the builder. applyDefaultSsl
 * leaves the builder unchanged.
 */
package com.zennetra.picamera.skyhttp;

import android.util.Base64;

import com.zennetra.picamera.App;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Collection;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

/**
 * OkHttp的https配置及认证头工具。
 */
public class SslHelper {
    /**
     * Stores every X.509 certificate from the stream in a new in-memory keystore under the aliases
     * "0", "1" and so on. The trust managers accept only those certificates, and since there are
     * no private key entries, the key managers offer no client certificate. An empty stream throws
     * IllegalArgumentException, which applyTrustedSsl does not catch.
     */
    private static SslMaterial createSslMaterial(InputStream crtStream)
            throws GeneralSecurityException {
        Collection<? extends Certificate> certificates = CertificateFactory
                .getInstance("X.509").generateCertificates(crtStream);
        if (certificates.isEmpty()) {
            throw new IllegalArgumentException(
                    "expected non-empty set of trusted certificates");
        }
        char[] password = "KEYSTORE_PASSWORD".toCharArray();
        KeyStore keyStore = createKeyStore(password);
        int index = 0;
        for (Certificate certificate : certificates) {
            String certificateAlias = Integer.toString(index++);
            keyStore.setCertificateEntry(certificateAlias, certificate);
        }
        KeyManagerFactory keyManagerFactory = KeyManagerFactory
                .getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagerFactory.init(keyStore, password);
        TrustManagerFactory trustManagerFactory = TrustManagerFactory
                .getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(keyStore);
        return new SslMaterial(keyManagerFactory.getKeyManagers(),
                trustManagerFactory.getTrustManagers());
    }


    /**
     * The scheme is lowercase, and a null token yields "bearer null".
     */
    public static String bearerToken(String accessToken) {
        return "bearer " + accessToken;
    }


    public static String basicAuth(String userName, String password) {
        // Joins the name and password with a colon and Base64-encodes the result without line
        // breaks. For example, basicAuth("a", "b") gives "Basic YTpi".
        return "Basic " + Base64.encodeToString((userName + ":" + password).getBytes(), Base64.NO_WRAP);
    }

    private static KeyStore createKeyStore(char[] password)
            throws GeneralSecurityException {
        try {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading from a null stream creates an empty keystore. An IOException is not expected
            // there, so it is rethrown as AssertionError.
            keyStore.load(null, password);
            return keyStore;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * 保留系统默认的ssl配置，不做修改
     *
     * @param builder
     * @return 始终为true
     */
    public static boolean applyDefaultSsl(OkHttpClient.Builder builder) {
        return true;
    }

    /**
     * 信任assets中指定的证书
     *
     * @param builder
     * @return 配置成功返回true，否则返回false
     */
    public static boolean applyTrustedSsl(OkHttpClient.Builder builder) {
        boolean ret = true;
        try (InputStream crtStream = App.getInstance().getAssets().open("3354589__skyworthdigitaliot.com.pem")) {
            SslMaterial sslMaterial = createSslMaterial(crtStream);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(sslMaterial.keyManagers, sslMaterial.trustManagers, null);
            SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
            // Setting the socket factory is the last step, so on any caught failure the builder
            // keeps its earlier TLS settings. The cast assumes the first trust manager is an
            // X509TrustManager.
            builder.sslSocketFactory(sslSocketFactory, (X509TrustManager) sslMaterial.trustManagers[0]);

        } catch (IOException e) {
            e.printStackTrace();
            ret = false;
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
            ret = false;
        }

        return ret;
    }


    static class SslMaterial {
        final KeyManager[] keyManagers;
        final TrustManager[] trustManagers;

        SslMaterial(KeyManager[] keyManagers, TrustManager[] trustManagers) {
            this.keyManagers = keyManagers;
            this.trustManagers = trustManagers;
        }
    }

}
