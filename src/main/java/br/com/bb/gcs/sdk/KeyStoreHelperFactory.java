/*
 * Lazily builds one KeyStoreHelper and reuses it. getInstance is synchronized, so concurrent first
 * calls create just one, and Application arguments passed on later calls are ignored.
 */
package br.com.bb.gcs.sdk;

import android.app.Application;

/**
 * Gives the CryptoProvider backed by the device keystore.
 */
class KeyStoreHelperFactory {

    private static CryptoProvider instance;

    static synchronized CryptoProvider getInstance(Application app) {
        if (instance == null) {
            instance = createCryptoProvider(app);
        }
        return instance;
    }

    static CryptoProvider createCryptoProvider(Application app) {
        return new KeyStoreHelper(app);
    }
}
