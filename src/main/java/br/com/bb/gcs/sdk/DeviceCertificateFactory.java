/*
 * Creates a 2048-bit RSA key pair, wraps its public key in a self-signed X.509 certificate valid
 * for 30 years, and stores both in the keystore that KeyStoreManager loads and saves. initialize
 * is the entry point: it fetches the keystore, storeKeyEntry fills it, and the file is rewritten
 * at once. The class is a lazily created singleton bound to the first Application it receives.
 */
package br.com.bb.gcs.sdk;

import android.app.Application;

import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Date;

import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.cert.X509CertificateHolder;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.spongycastle.operator.ContentSigner;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;

public class DeviceCertificateFactory {
    /**
     * Set on the first getInstance call; once it exists, the constructor refuses to run.
     */
    private static DeviceCertificateFactory instance;
    private final Application application;

    private DeviceCertificateFactory(Application application) {
        if (instance != null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
        this.application = application;
    }

    private X509Certificate createCertificate(KeyPair pair) {
        try {
            X500Name issuer =
                    new X500Name("CN=" + "Certificado do Dispositivo Exemplo"
                            + ", O=" + "Empresa Exemplo");

            // Issuer and subject carry the same name, so the certificate is self-signed, with a
            // fixed serial of 1.
            BigInteger serial = BigInteger.ONE;

            //Criar a dateFrom
            Calendar from = Calendar.getInstance();

            //Criar a dateTo
            Calendar to = Calendar.getInstance();
            to.add(Calendar.YEAR, 30);

            //Sujeito é o criador
            X500Name subject =
                    new X500Name("CN=" + "Certificado do Dispositivo Exemplo"
                            + ", O=" + "Empresa Exemplo");

            PublicKey key = pair.getPublic();

            JcaX509v3CertificateBuilder certGen = new JcaX509v3CertificateBuilder(issuer, serial, from.getTime(), to.getTime(), subject, key);
            JcaContentSignerBuilder signerBuilder = new JcaContentSignerBuilder("SHA256WithRSAEncryption");
            signerBuilder.setProvider("BC");

            ContentSigner signer = signerBuilder.build(pair.getPrivate());


            X509CertificateHolder holder = certGen.build(signer);

            JcaX509CertificateConverter converter = new JcaX509CertificateConverter();

            converter.setProvider("BC");

            X509Certificate certificate = converter.getCertificate(holder);

            // Validity starts now and lasts 30 years, as the keys made from API 18 on.
            certificate.checkValidity(new Date());
            // Verifying with the pair's own public key confirms that the matching private key made
            // the signature; a failure here or in checkValidity is rethrown below.
            certificate.verify(pair.getPublic());
            return certificate;
        } catch (Throwable t) {
            // checked failures are passed on to the caller without being declared
            throw DeviceCertificateFactory.<RuntimeException>sneakyThrow(t);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private KeyPair generateKeyPair() throws NoSuchAlgorithmException {
        KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
        keyPairGenerator.initialize(2048, getSecureRandom());
        return keyPairGenerator.generateKeyPair();
    }

    private SecureRandom getSecureRandom() throws NoSuchAlgorithmException {
        return SecureRandom.getInstance("SHA1PRNG");
    }

    private void storeKeyEntry(KeyStore keyStore, String alias) throws KeyStoreException, NoSuchAlgorithmException {
        KeyPair keyPair = generateKeyPair();
        X509Certificate certificate = createCertificate(keyPair);
        // The private key is stored under the caller's alias with a one-element chain holding the
        // new certificate. The password here protects this entry, separately from the file
        // password that KeyStoreManager uses.
        keyStore.setKeyEntry(alias, keyPair.getPrivate(), "gcs-mov-pkey-pass".toCharArray(), new X509Certificate[]{certificate});
        // The same certificate is also stored as a certificate entry under the alias that
        // KeyStoreUtils.aliasForSdk derives.
        keyStore.setCertificateEntry(KeyStoreUtils.aliasForSdk(alias), certificate);
        // Each initialize call therefore rewrites the keystore file; saveKeyStore prints its
        // errors rather than throwing them.
        KeyStoreManager.getInstance(application).saveKeyStore(keyStore);
    }

    static DeviceCertificateFactory getInstance(Application application) {
        if (instance == null) {
            // Later calls return this first instance and ignore their application argument.
            instance = new DeviceCertificateFactory(application);
        }
        return instance;
    }

    void initialize(String keyAlias) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        KeyStoreManager keyStoreManager = KeyStoreManager.getInstance(application);
        KeyStore keyStore = keyStoreManager.getKeyStore();

        storeKeyEntry(keyStore, keyAlias);
    }
}
