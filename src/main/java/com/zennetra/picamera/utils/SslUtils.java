/*
 * Builds TLS trust objects for HTTPS: an SSLContext whose server check runs through
 * StrictTrustManager, trust managers that accept only one supplied certificate or the entries of a
 * password-protected BKS store, a certificate parsed from text, and a public key read from a
 * certificate in the app's assets. Both nested trust managers pass server chains to the platform's
 * default X509TrustManager, and both hostname verifiers pass to the default HttpsURLConnection
 * verifier. The methods share no state and can be called in any order. Failures either propagate
 * as checked exceptions or, in getSslContext and getTrustManager, are printed and turn into a null
 * result.
 */
package com.zennetra.picamera.utils;

import android.annotation.SuppressLint;
import android.util.Log;

import com.zennetra.picamera.App;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okio.Buffer;

public class SslUtils {

    /**
     * 使用 StrictTrustManager 校验服务器证书的 TLS 上下文
     */
    public static SSLContext getSslContext(){
        // Stays null when TLS is unavailable or init fails, so callers must handle a null context.
        SSLContext sc = null;
        try {
            StrictTrustManager[] trustAllCerts = new StrictTrustManager[]{new StrictTrustManager()};

            sc = SSLContext.getInstance("TLS");

            // Null key managers mean no client certificate is offered, and null randomness lets
            // the provider pick its default source.
            sc.init(null, trustAllCerts, null);
        }catch (NoSuchAlgorithmException | KeyManagementException e) {
            e.printStackTrace();
        }
        return sc;
    }

    /**
     * 只信任给定证书的 trustManager
     * @param ins 证书输入流，使用后关闭
     * @return 失败时返回 null
     */
    public TrustManager[] getTrustManager(InputStream ins){
        // Loads one certificate into a fresh in-memory keystore, so the returned managers use it
        // as the only trust anchor. The stream must be non-null, because the finally block closes
        // it on every path. Any parsing or keystore error is printed and yields null.
        try {
            //证书工厂
            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            // 生成证书
            Certificate ca = cf.generateCertificate(ins);
            Log.d("", "getTrustManager: 证书公钥：" + ca.getPublicKey());

            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null initialises an empty keystore; without this call
            // setCertificateEntry throws KeyStoreException.
            keyStore.load(null);
            // The alias is fixed, which does no harm because each call builds its own keystore.
            keyStore.setCertificateEntry("cert", ca);

            //生成trustManager
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            return tmf.getTrustManagers();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            try {
                ins.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 生成证书，从字符串加载证书
     * @param certificatesStr
     * @throws CertificateException
     */
    public Certificate getCertificate(String certificatesStr) throws CertificateException {
        // The text is encoded as UTF-8 into an okio buffer and read back as a stream, so PEM text
        // can be parsed directly.
        InputStream inputStream = new Buffer().writeUtf8(certificatesStr).inputStream();
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
        return certificateFactory.generateCertificate(inputStream);
    }


    /**
     * 从带密码的 BKS 证书库生成 trustManager
     *
     * @param ins      证书库输入流
     * @param password 证书库密码
     * @throws CertificateException
     * @throws NoSuchAlgorithmException
     * @throws IOException
     * @throws KeyStoreException
     */
    public TrustManager[] getTrustManagerPwd(InputStream ins, String password) throws CertificateException, NoSuchAlgorithmException, IOException, KeyStoreException {
        // BKS is the Bouncy Castle keystore format available on Android, and its trusted
        // certificate entries become the trust anchors.
        KeyStore keyStore = KeyStore.getInstance("BKS");
        // A wrong password or a corrupt stream surfaces as IOException. The stream is not closed
        // here, so the caller keeps ownership of it.
        keyStore.load(ins, password.toCharArray());

        //生成trustManager
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        return tmf.getTrustManagers();
    }

    /**
     * 获取证书的的公钥
     *
     * @param cervFileName 证书在 assets 目录中的文件名
     */
    public static PublicKey getPublicKey(String cervFileName) throws IOException, CertificateException {
        // Try-with-resources closes the asset stream even when parsing fails. App.getInstance()
        // must already be set up.
        try (InputStream inputStream = new BufferedInputStream(App.getInstance().getAssets().open(cervFileName))) {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            Certificate certificate = certificateFactory.generateCertificate(inputStream);
            return certificate.getPublicKey();
        }
    }

    /**
     * Returns whatever the default HttpsURLConnection verifier decides, the same as
     * StrictHostnameVerifier.
     */
    public static class UnsafeHostnameVerifier implements HostnameVerifier {

        @Override
        public boolean verify(String hostname, SSLSession session) {
            HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
            return hv.verify(hostname, session);
        }
    }

    public static class StrictTrustManager implements X509TrustManager {

        @Override
        public void checkClientTrusted(X509Certificate[] chain,
                                       String authType) throws CertificateException {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain,
                                       String authType) throws CertificateException {
            // 交给系统默认的 trustManager 校验
            try {
                // The factory is rebuilt on each check, so every handshake reads the current
                // system trust store.
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null keystore selects the platform's default CA certificates.
                tmf.init((KeyStore) null);
                // Only the first X509TrustManager is used. Its checkServerTrusted throws
                // CertificateException for an untrusted chain; otherwise the method returns here.
                for (TrustManager tm : tmf.getTrustManagers()) {
                    if (tm instanceof X509TrustManager) {
                        ((X509TrustManager) tm).checkServerTrusted(chain, authType);
                        return;
                    }
                }
            } catch (NoSuchAlgorithmException | KeyStoreException e) {
                // Factory errors are wrapped so that the handshake fails with a
                // CertificateException.
                throw new CertificateException(e);
            }
            // Reached only when the default factory yields no X509TrustManager, so the chain is
            // rejected.
            throw new CertificateException("No default X509TrustManager");
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }

    /**
     * Server validation here repeats StrictTrustManager's delegation to the default trust store.
     */
    public static class UnsafeTrustManager implements X509TrustManager {

        @SuppressLint("TrustAllX509TrustManager")
        @Override
        public void checkClientTrusted(X509Certificate[] chain,
                                       String authType) throws CertificateException {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain,
                                       String authType) throws CertificateException {
            // 交给系统默认的 trustManager 校验
            try {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init((KeyStore) null);
                for (TrustManager tm : tmf.getTrustManagers()) {
                    if (tm instanceof X509TrustManager) {
                        ((X509TrustManager) tm).checkServerTrusted(chain, authType);
                        return;
                    }
                }
            } catch (NoSuchAlgorithmException | KeyStoreException e) {
                throw new CertificateException(e);
            }
            throw new CertificateException("No default X509TrustManager");
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }

    public static class StrictHostnameVerifier implements HostnameVerifier {

        @Override
        public boolean verify(String hostname, SSLSession session) {
            HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
            return hv.verify(hostname, session);
        }
    }
}
