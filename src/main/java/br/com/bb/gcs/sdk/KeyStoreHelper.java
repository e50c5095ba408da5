/*
 * Implements CryptoProvider over one RSA key pair in the device keystore, with its alias read from
 * a string resource. It offers several ways to create the key, a presence check, and RSA
 * encryption and decryption. Each method reloads the store through KeyStoreUtils.loadKeyStore, so
 * no store state is cached between calls. The creation paths hand a spec to generate, and the
 * keystore provider persists the pair under the alias. encrypt needs only the certificate's public
 * key and decrypt needs the private key entry, so one creation path must have run first.
 */
package br.com.bb.gcs.sdk;

import android.app.Application;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.security.auth.x500.X500Principal;

/**
 * RSA key under the alias gcs_key_default in the keystore KeyStoreUtils.loadKeyStore gives.
 */
class KeyStoreHelper implements CryptoProvider {

    /**
     * The keystore refuses a cipher whose padding the key was not generated for, so this must
     * match keyGenSpec. With a 2048-bit key, one doFinal encrypts at most 245 bytes (256 minus 11
     * for padding).
     */
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    private final Application app;
    private final String alias;

    KeyStoreHelper(Application app) {
        this.app = app;
        this.alias = app.getString(ResourceIds.keyAliasId);
    }

    // API 24+: the key carries an attestation of a fresh challenge
    @Override
    public void initKeyStore() throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, CertificateException {
        byte[] challenge = new byte[16];
        // The 16 random bytes end up in the key's attestation certificate, which ties that
        // certificate to this generation.
        new SecureRandom().nextBytes(challenge);
        generate(keyGenSpec().setAttestationChallenge(challenge).build());
    }

    // API 23: the same key without attestation
    @Override
    public void createKey() throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, CertificateException {
        generate(keyGenSpec().build());
    }

    // API 18 to 22: replaces the key with one made from a KeyPairGeneratorSpec
    @Override
    @SuppressWarnings("deprecation")
    public void resetKey() throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, CertificateException {
        KeyStore keyStore = KeyStoreUtils.loadKeyStore(app);
        // Removing any existing entry first means each call ends with a newly generated pair.
        if (keyStore.containsAlias(alias)) {
            keyStore.deleteEntry(alias);
        }
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        // Validity runs for 30 calendar years from the moment of creation.
        end.add(Calendar.YEAR, 30);
        generate(new KeyPairGeneratorSpec.Builder(app)
                .setAlias(alias)
                .setSubject(new X500Principal("CN=" + alias))
                .setSerialNumber(BigInteger.ONE)
                .setStartDate(start.getTime())
                .setEndDate(end.getTime())
                .build());
    }

    // Below API 18: a self-signed certificate in KeyStoreManager's file store
    @Override
    public void checkKey() throws GcsMovKeyException {
        try {
            // Initialization happens only when the alias is absent, so repeat calls change
            // nothing. Any failure, including one while loading the store, is wrapped in
            // GcsMovKeyException.
            if (!KeyStoreUtils.loadKeyStore(app).containsAlias(alias)) {
                DeviceCertificateFactory.getInstance(app).initialize(alias);
            }
        } catch (Exception e) {
            throw new GcsMovKeyException(e);
        }
    }

    @Override
    public boolean hasKey() {
        try {
            return KeyStoreUtils.loadKeyStore(app).containsAlias(alias);
        } catch (Exception e) {
            // Any error reads as no key, so callers cannot tell an unreadable store from a missing
            // key.
            return false;
        }
    }

    @Override
    public String getKeyAlias() {
        return alias;
    }

    @Override
    public byte[] encrypt(byte[] payload) throws GcsMovCryptoException, GcsMovKeyNotInitializedException {
        Certificate certificate;
        try {
            // The lookup uses the name that KeyStoreUtils.aliasForSdk derives from alias, while
            // decrypt and the key checks use alias itself.
            certificate = KeyStoreUtils.loadKeyStore(app).getCertificate(KeyStoreUtils.aliasForSdk(alias));
        } catch (Exception e) {
            throw new GcsMovCryptoException("Não foi possível ler a chave.", e);
        }
        // getCertificate gives null for an absent entry, which is reported as an uninitialized key
        // rather than a crypto error.
        if (certificate == null) {
            throw new GcsMovKeyNotInitializedException();
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, certificate.getPublicKey());
            return cipher.doFinal(payload);
        } catch (Exception e) {
            throw new GcsMovCryptoException("Não foi possível cifrar.", e);
        }
    }

    @Override
    public byte[] decrypt(byte[] encryptedData) throws GcsMovCryptoException {
        try {
            // A null entry, or one that is not a private key, throws here, and the catch reports
            // it as GcsMovCryptoException.
            KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry) KeyStoreUtils.getKeyEntry(alias, KeyStoreUtils.loadKeyStore(app));
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, entry.getPrivateKey());
            return cipher.doFinal(encryptedData);
        } catch (Exception e) {
            throw new GcsMovCryptoException("Não foi possível decifrar.", e);
        }
    }

    private KeyGenParameterSpec.Builder keyGenSpec() {
        return new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setKeySize(2048)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1);
    }

    private void generate(AlgorithmParameterSpec spec) throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException {
        // generateKeyPair stores the pair under the spec's alias in the named keystore, so the
        // KeyPair it returns is not needed.
        KeyPairGenerator generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, KeyStoreUtils.getKeyStoreType(app));
        generator.initialize(spec);
        generator.generateKeyPair();
    }
}
