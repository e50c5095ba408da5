/*
 * Byte-array encryption contract behind the device id store. DeviceIdProviderImpl base64-encodes
 * what encrypt returns into preferences and passes the decoded bytes back to decrypt on read. The
 * key setup methods declare the keystore and provider exceptions, while encrypt can report an
 * uninitialized key through GcsMovKeyNotInitializedException.
 */
package br.com.bb.gcs.sdk;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;

@SuppressWarnings("WeakerAccess")
interface CryptoProvider {

    void initKeyStore() throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, CertificateException;

    String getKeyAlias();

    byte[] encrypt(byte[] payload) throws GcsMovCryptoException, GcsMovKeyNotInitializedException;

    void createKey() throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, CertificateException;

    boolean hasKey();

    /**
     * Reports a problem by throwing GcsMovKeyException rather than through a return value.
     */
    void checkKey() throws GcsMovKeyException;

    byte[] decrypt(byte[] encryptedData) throws GcsMovCryptoException;

    void resetKey() throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, CertificateException;

}
