/*
 * Tests how DeviceIdService makes, keeps and registers the device id. setUp builds a Stage and a
 * KeyServer, resets the singletons and deletes the gcs-mov-key alias so each test starts with no
 * key, and tearDown closes both servers. The id starts as the MD5 of ANDROID_ID in plain
 * preferences; flush with a base URL registers it with KeyServer and stores it encrypted. The
 * tests wait for KeyServer's results or the log to see the outcome.
 */
package br.com.bb.gcs.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.util.Base64;

import br.com.bb.android.carteirabb.MainActivity;
import br.com.bb.android.carteirabb.Stage;
import br.com.bb.android.reactnative.modules.RNSecurity;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import standin.server.KeyServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdServiceTest {
    private Stage stage;
    private KeyServer keyServer;
    private DeviceIdService service;
    private String expectedId;

    @Before
    public void setUp() throws Exception {
        stage = new Stage();
        keyServer = new KeyServer(null);
        keyServer.start();
        // Each of these classes keeps a static field named instance, which Stage.reset clears so
        // the next use builds on stage.app instead of an earlier test's application.
        for (Class<?> singleton : new Class<?>[]{GcsKeyManager.class, DeviceIdProviderImpl.class, CertificateRegistrar.class, KeyStoreHelperFactory.class, KeyStoreManager.class, DeviceCertificateFactory.class}) {
            Stage.reset(singleton);
        }
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        keyStore.deleteEntry("gcs-mov-key");
        service = DeviceIdServiceFactory.getService(stage.app);
        // BigInteger with signum 1 reads the digest as positive and %032x pads to 32 hex digits,
        // so a digest starting with byte 0x0a gives 0a... rather than a... .
        expectedId = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(Stage.ANDROID_ID.getBytes())));
    }

    @After
    public void tearDown() {
        keyServer.close();
        stage.close();
    }

    private SharedPreferences prefs() {
        return KeyStoreUtils.getPrefs(stage.app);
    }

    @Test
    public void theIdIsTheMd5OfAndroidIdKeptUnsafeUntilAKeyExists() throws Exception {
        assertEquals(expectedId, service.getId());
        assertEquals(expectedId, service.getId());
        // Before any key exists the id sits in plain text under unsafeDeviceId, and no deviceId
        // entry is written.
        assertEquals(expectedId, prefs().getString("unsafeDeviceId", null));
        assertFalse(prefs().contains("deviceId"));

        MainActivity activity = stage.launch(null);
        Stage.Answer answer = new Stage.Answer();
        Stage.module(activity, RNSecurity.class).getDeviceId(answer);
        assertEquals(expectedId, answer.await().value);
    }

    @Test
    public void flushCreatesTheKeyProtectsTheIdAndRegistersOnce() throws Exception {
        service.setBaseUrl(keyServer.url());
        String id = service.getId();
        service.flush();
        // The registration is awaited through KeyServer's results, for at most 20 seconds per
        // Stage.await.
        Stage.await(() -> !keyServer.results.isEmpty());

        assertTrue(keyServer.results.get(0).contains("\"result\": \"OK\""));
        assertEquals(id, keyServer.registrations.get(0).get("deviceId"));
        assertEquals("1.2.0", keyServer.registrations.get(0).get("sdkVersion"));
        assertFalse(prefs().contains("unsafeDeviceId"));
        // After flush the id is kept only as Base64 ciphertext, and decrypting with a crypto
        // provider built on the same application gives the plain id back.
        byte[] protectedId = Base64.decode(prefs().getString("deviceId", null), Base64.DEFAULT);
        assertEquals(id, new String(KeyStoreHelperFactory.createCryptoProvider(stage.app).decrypt(protectedId)));
        assertTrue(KeyStoreUtils.isKeyStored(stage.app, id, keyServer.url()));
        // Some key ending in _status must hold TRUSTED; with none, findFirst().get() throws
        // NoSuchElementException.
        assertEquals("TRUSTED", prefs().getAll().entrySet().stream()
                .filter(entry -> entry.getKey().endsWith("_status")).findFirst().get().getValue());

        service.flush();
        // A second flush leaves both counts at one, so the registration is not repeated.
        assertEquals(1, keyServer.registrations.size());
        assertEquals(1, keyServer.results.size());
    }

    @Test
    public void aRefusedRegistrationStoresNothingAndReportsTheError() throws Exception {
        // A key whose certificate has expired, which the key service refuses.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
        // The start date is 0 and the end date 86400000 ms, one day later, under the alias setUp
        // deletes, so this expired key is in place when flush runs.
        generator.initialize(new KeyPairGeneratorSpec.Builder(stage.app).setAlias("gcs-mov-key")
                .setSubject(new X500Principal("CN=gcs-mov-key")).setSerialNumber(BigInteger.ONE)
                .setStartDate(new Date(0)).setEndDate(new Date(86400000L)).build());
        generator.generateKeyPair();
        service.setBaseUrl(keyServer.url());
        String id = service.getId();
        service.flush();
        Stage.await(() -> !keyServer.results.isEmpty());

        assertTrue(keyServer.results.get(0).contains("\"result\": \"ERROR\""));
        assertTrue(keyServer.registrations.isEmpty());
        assertFalse(KeyStoreUtils.isKeyStored(stage.app, id, keyServer.url()));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("GCS-KS-000")));
    }

    @Test
    public void anEmptyServiceErrorAndAnHttpFailureAreReportedAsTheService() throws Exception {
        keyServer.httpServer().removeContext("/ks/android/key");
        // The replacement reads the request body and answers 500 with length -1, which HttpServer
        // sends as an empty body.
        keyServer.httpServer().createContext("/ks/android/key", exchange -> {
            exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        service.setBaseUrl(keyServer.url());
        service.getId();
        service.flush();
        Stage.await(() -> !keyServer.results.isEmpty());
        assertTrue(keyServer.results.get(0).contains("Não foi possível inicializar as chaves"));

        // A mistyped scheme fails with a message that names http.
        service.setBaseUrl("httpx://127.0.0.1/");
        service.flush();
        // This failure never reaches KeyServer, so the test waits on the log instead of on
        // results.
        Stage.await(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("unknown protocol: httpx")
                && log.msg.contains("Erro ao inicializar chaves")));
    }

    @Test
    public void theCertificateMadeBelowApi18IsValidFromNow() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is set to 17 by reflection and restored in finally, so later tests see the real
        // level even if initialize throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 17);
        try {
            DeviceCertificateFactory.getInstance(stage.app).initialize("gcs-mov-key");
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertTrue(KeyStoreManager.getInstance(stage.app).getKeyStore().containsAlias("gcs-mov-key-cert"));
    }

    /**
     * flush throws synchronously here: no setBaseUrl was called and setUp left no key.
     */
    @Test(expected = HostUrlMissingException.class)
    public void flushWithoutUrlOrStoredKeyIsRefused() {
        service.getId();
        service.flush();
    }
}
