/*
 * Keeps one shared TLS setup that trusts only the certificates in a BKS keystore read from the
 * app's assets. create throws IllegalArgumentException for a null context or for a null or blank
 * path or password. It then initializes the single instance and returns it, or returns null when
 * loading fails. The keystore, trust manager factory and TLSv1.2 SSLContext are built together and
 * cached. Later calls with the same asset path reuse them, and a different path rebuilds all
 * three.
 */
package br.com.bb.android.carteirabb;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Classe utilitária para lidar com os keystores de confiança do aplicativo
 */
public class SslTrustStore {
    private SSLContext sslContext;
    private KeyStore keyStore;
    private TrustManagerFactory trustManagerFactory;
    private String assetPath;

    // Singleton
    private SslTrustStore() {
    }

    private static final SslTrustStore instance = new SslTrustStore();

    public static SslTrustStore create(Context context, String keyStoreFileAssetsPath, String keyStorePassword) {
        if (context == null)
            throw new IllegalArgumentException("\"context\" não poder ser null");

        if (keyStoreFileAssetsPath == null || "".equals(keyStoreFileAssetsPath.trim()))
            throw new IllegalArgumentException("'keyStoreFileAssetsPath\" não poder ser null ou vazia");

        if (keyStorePassword == null || "".equals(keyStorePassword.trim()))
            throw new IllegalArgumentException("\"keyStorePassword\" não poder ser null ou vazia");

        if (instance.initialize(context, keyStoreFileAssetsPath, keyStorePassword))
            return instance;

        return null;
    }

    private boolean initialize(Context context, String keyStoreFileAssetsPath, String keyStorePassword) {
        // The null check comes first, so the first call never reads assetPath while it is still
        // null. After a failed attempt sslContext is null again, and the next call retries.
        if (instance.sslContext == null || !this.assetPath.equals(keyStoreFileAssetsPath)) {
            try {
                this.assetPath = keyStoreFileAssetsPath;
                this.keyStore = loadKeyStore(context, keyStoreFileAssetsPath, keyStorePassword);
                this.trustManagerFactory = createTrustManagerFactory(keyStore);
                this.sslContext = SSLContext.getInstance("TLSv1.2");
                // No key managers are given, so no client certificate is offered; a null
                // SecureRandom lets the provider pick its default.
                this.sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
            } catch (Exception e) {
                // On failure, assetPath and keyStore may already hold the new values, but the null
                // context makes this method report false.
                this.sslContext = null;
            }
        }
        return this.sslContext != null;
    }

    private KeyStore loadKeyStore(Context context, String keyStoreFileAssetsPath, String keyStorePassword) throws IOException, KeyStoreException {
        KeyStore keyStore = KeyStore.getInstance("BKS");
        InputStream keyStoreInputStream = context.getAssets().open(keyStoreFileAssetsPath);

        try {
            // Checked keystore errors are rethrown as IOException, and the finally block closes
            // the asset stream either way.
            keyStore.load(keyStoreInputStream, keyStorePassword.toCharArray());
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        } catch (CertificateException e) {
            throw new IOException(e);
        } finally {
            keyStoreInputStream.close();
        }
        return keyStore;
    }

    private TrustManagerFactory createTrustManagerFactory(KeyStore keyStore) throws KeyStoreException, NoSuchAlgorithmException {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Initializing with the keystore makes its certificates the only trust anchors.
        tmf.init(keyStore);
        return tmf;
    }

    public SSLSocketFactory getSocketFactory() {
        // Valid only after create returned this instance; with a null sslContext this call throws.
        return this.sslContext.getSocketFactory();
    }

    public TrustManagerFactory getTrustManagerFactory() {
        return this.trustManagerFactory;
    }
}
