/*
 * Persists one keystore as a file in the app's files directory. getKeyStore loads it, or an empty
 * store when the file is missing or empty, and saveKeyStore writes it back with the same store
 * password. The class is a lazily created singleton bound to the first Application passed in.
 */
package br.com.bb.gcs.sdk;

import android.app.Application;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

public class KeyStoreManager {

    private static KeyStoreManager instance;
    private final Application application;

    private KeyStoreManager(Application application) {
        this.application = application;
    }

    public static KeyStoreManager getInstance(Application application) {
        if (instance == null) {
            instance = new KeyStoreManager(application);
        }
        return instance;
    }

    private File getKeyStoreFile() {
        String fileName = getKeyStoreFileName();
        return new File(application.getFilesDir(), fileName);
    }

    private KeyStore loadKeyStore(byte b[]) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // load(null) creates an empty keystore, the path taken on a first run. The password below
        // must match the one saveKeyStore stores with, or loading fails.
        if (b != null) {
            ByteArrayInputStream stream = new ByteArrayInputStream(b);
            keyStore.load(stream, "exemplo-gcs-mov-pass".toCharArray());
        } else {
            keyStore.load(null);
        }
        return keyStore;
    }

    private static byte[] readFile(File file) {
        // The buffer is sized from the file length cast to int; on IOException the trace is
        // printed and the buffer is returned anyway.
        byte buffer[] = new byte[(int) file.length()];

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);

            fis.read(buffer);
            fis.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return buffer;
    }

    public KeyStore getKeyStore() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        File file = getKeyStoreFile();
        byte buffer[] = new byte[0];
        if (file.exists()) {
            buffer = readFile(file);
        }
        // A zero-length buffer, from a missing or empty file, is turned into null so that
        // loadKeyStore starts an empty store.
        return loadKeyStore(buffer.length > 0 ? buffer : null);
    }

    void saveKeyStore(KeyStore keyStore) {
        FileOutputStream fos = null;
        try {
            File file = getKeyStoreFile();
            if (!file.exists()) file.createNewFile();
            fos = new FileOutputStream(file);
            // Every failure is printed, not thrown, so callers such as storeKeyEntry see no error.
            keyStore.store(fos, "exemplo-gcs-mov-pass".toCharArray());
            fos.flush();
            fos.close();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } finally {
            // On success the stream was already closed above, and closing a FileOutputStream again
            // has no effect.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private String getKeyStoreFileName() {
        return "gcs-mov-keystore.bks";
    }
}
