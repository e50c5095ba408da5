/*
 * Produces a device id and keeps it in shared preferences, either encrypted through a
 * CryptoProvider under deviceId or, when encryption fails, in plain text under unsafeDeviceId.
 * getIdentity drives the flow: the in-memory cache first, then the stored copies, then a new id
 * hashed from ANDROID_ID or a random UUID, which is stored before it is cached. Each generation
 * queues a StatusReportTask on a one-thread executor, which posts a JSON status to the url built
 * from setBaseUrl.
 */
package br.com.bb.gcs.sdk;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class DeviceIdProviderImpl implements DeviceIdProvider {

    /**
     * Filled by the first getIdentity and reused for the life of the instance; flush depends on
     * it.
     */
    private String cachedId = null;
    private final CryptoProvider crypto;
    private static final String TAG = DeviceIdProviderImpl.class.getSimpleName();
    private final Application application;
    private static volatile DeviceIdProviderImpl instance;
    private String baseUrl;
    private ExecutorService executor;

    private DeviceIdProviderImpl(Application application) {
        if (instance != null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
        this.application = application;
        crypto = KeyStoreHelperFactory.createCryptoProvider(application);
        executor = Executors.newFixedThreadPool(1);
    }

    private String readDeviceId() throws GcsMovDeviceIdException {
        String encoded = KeyStoreUtils.getPrefs(this.application).getString("deviceId", null);

        // A missing entry gives null rather than an error, which lets getIdentity fall through to
        // the plain copy or a new id.
        if(encoded == null){
            return null;
        }

        byte[] decoded;
        try{
            // The stored text is base64 of ciphertext, so it is decoded before decrypting; new
            // String below uses the same default charset that getBytes used when storing.
            decoded = this.crypto.decrypt(Base64.decode(encoded, Base64.DEFAULT));
        } catch (GcsMovCryptoException e) {
            throw new GcsMovDeviceIdException(e);
        }
        return new String(decoded);
    }

    private String buildServerUrl() {
        StringBuilder serverUrl = new StringBuilder();
        String base = this.baseUrl;
        serverUrl.append(base);
        // With base a/b the result is a/b/ks/android/deviceId, and with a/b/ no second slash is
        // added. setBaseUrl must have run first, since a null base fails on endsWith.
        boolean baseLacksTrailingSlash = !base.endsWith("/");
        if (baseLacksTrailingSlash) {
            serverUrl.append("/");
        }

        serverUrl.append("ks/").append("android/deviceId");
        return serverUrl.toString();
    }

    static DeviceIdProvider getInstance(Application application) {
        if(instance == null) {
            synchronized (DeviceIdProviderImpl.class) {
                instance = new DeviceIdProviderImpl(application);
            }
        }
        return instance;
    }

    private String readUnsafeDeviceId() {
        return KeyStoreUtils.getPrefs(this.application).getString("unsafeDeviceId", null);
    }

    @SuppressLint("HardwareIds")
    private String generateDeviceId() {
        String androidIdString;

        // Below API 26 a random UUID is used, so each call at those levels yields a different id.
        if (KeyStoreUtils.getSdkInt() >= 26) {
            try {
                androidIdString = Settings.Secure.getString(this.application.getContentResolver(), Settings.Secure.ANDROID_ID);
                StatusReportTask task = new StatusReportTask(DeviceIdentity.IdStatus.PROPER_GENERATION, "");
                this.executor.submit(task);
            } catch (Exception e) {
                // If the secure setting cannot be read, a random UUID is used instead and the
                // stack trace goes into the ERROR report.
                androidIdString = UUID.randomUUID().toString();
                StatusReportTask task = new StatusReportTask(DeviceIdentity.IdStatus.ERROR, GcsKeyManager.stackTraceToString(e));
                this.executor.submit(task);
            }

        } else {
            StatusReportTask task = new StatusReportTask(DeviceIdentity.IdStatus.OLD_GENERATION, "");
            this.executor.submit(task);
            androidIdString = UUID.randomUUID().toString();
        }

        String hashedString = this.md5(androidIdString);

        // md5 returns empty only when the digest is unavailable, and then the raw value is kept.
        if ("".equals(hashedString)) {
            hashedString = androidIdString;
        }

        // A hex hash has no hyphens, so this only changes the raw fallback: a 36-character UUID
        // becomes 32 characters.
        hashedString = hashedString.replace("-", "");


        return hashedString;
    }

    private boolean hasDeviceId() {
        return KeyStoreUtils.getPrefs(this.application).contains("deviceId");
    }

    private boolean hasUnsafeDeviceId() {
        return KeyStoreUtils.getPrefs(this.application).contains("unsafeDeviceId");
    }

    private String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance(MD5);
            digest.update(s.getBytes(Charset.forName("US-ASCII")), 0, s.length());
            byte[] messageDigest = digest.digest();
            int hexLength = messageDigest.length << 1;

            // Create Hex String
            BigInteger number = new BigInteger(1, messageDigest);
            // The shift doubles the byte count, so 16 MD5 bytes give width 32. The zero padding
            // keeps leading zeros: a digest starting with byte 0x0f prints as 32 digits beginning
            // 0f, instead of 31 beginning f.
            String hexString = String.format("%0" + hexLength + "x", number);
            return hexString;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    private void storeDeviceId(String id) {
        byte[] encryptedId = null;

        try {
            encryptedId = this.crypto.encrypt(id.getBytes());
            if (encryptedId != null) {
                // commit writes synchronously. Once the encrypted copy is saved, any plain copy is
                // removed so that getIdentity no longer prefers it.
                KeyStoreUtils.getPrefs(this.application).edit().putString("deviceId", Base64.encodeToString(encryptedId, Base64.DEFAULT)).commit();
                if (KeyStoreUtils.getPrefs(this.application).contains("unsafeDeviceId")) {
                    KeyStoreUtils.getPrefs(this.application).edit().remove("unsafeDeviceId").commit();
                }
            }
        } catch (GcsMovCryptoException | GcsMovKeyNotInitializedException e) {
            Log.e(TAG, "Não foi possível salvar id do dispositivo com segurança.");
        }

        // fall back to storing the id unprotected
        if (encryptedId == null) {
            KeyStoreUtils.getPrefs(this.application).edit().putString("unsafeDeviceId", id).commit();
        }
    }

    @Override
    public DeviceIdentity getIdentity() {
        boolean hasRegenerated = false;
        if (this.cachedId != null) {
            return new DeviceIdentity(this.cachedId, hasRegenerated);
        }

        String id = null;

        if (this.hasDeviceId()) {
            try {
                id = this.readDeviceId();
            } catch (GcsMovDeviceIdException e) {
                Log.e(TAG, "Não foi possível recuperar o id do dispositivo com segurança.");
                e.printStackTrace();
            }
        }

        // Checked after the encrypted copy, so a plain copy, when present, wins over it.
        if (hasUnsafeDeviceId()) {
            id = this.readUnsafeDeviceId();
        }

        if (id == null) {
            id = generateDeviceId();
            storeDeviceId(id);
        } else if (KeyStoreUtils.getSdkInt() >= 26) {
            String generatedId = generateDeviceId();
            if (!generatedId.equals(id)) {
                storeDeviceId(generatedId);
                hasRegenerated = true;
                id = generatedId;
            }
        }
        cachedId = id;
        return new DeviceIdentity(id, hasRegenerated);
    }

    @Override
    public void flush() {
        if (this.cachedId == null) {
            // flush needs an earlier getIdentity to fill cachedId. It then stores that id again,
            // which can move it from the plain slot to the encrypted one.
            throw new HostUrlMissingException("Aconteceu um erro inesperado. O método flush foi invocado sem Id em cache.");
        }
        storeDeviceId(this.cachedId);
    }

    @Override
    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void sendStatusReport(DeviceIdentity.IdStatus status, String stackTrace) throws GcsMovDeviceIdException {
        ApplicationInfo applicationInfo = this.application.getApplicationInfo();
        PackageManager packageManager = this.application.getPackageManager();
        // The reported id is the encrypted copy read back; when none is stored yet, readDeviceId
        // returns null and the payload carries the text null.
        String deviceId = readDeviceId();
        String deviceModel = Build.MODEL;
        String appName = (String) packageManager.getApplicationLabel(applicationInfo);
        String osVersion = Build.VERSION.SDK_INT + "";
        String appVersion = "";
        try {
            appVersion = packageManager.getPackageInfo(application.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            appVersion = null;
        }
        String sdkVersion = "1.2.0";
        String payload = "{ " +
                "\"deviceId\": \"" + deviceId + "\", " +
                "\"status\": \"" + status + "\", " +
                "\"platform\": \"ANDROID\", " +
                "\"osVersion\": \"" + osVersion + "\", " +
                "\"deviceModel\": \"" + deviceModel +
                "\", \"clientApp\": \"" + appName +
                "\", \"stackTrace\": \"" + stackTrace +
                "\", \"appVersion\": \"" + appVersion +
                "\", \"sdkVersion\": \"" + sdkVersion + "\" }";
        try {
            // buildServerUrl runs inside the try, so a missing base url or a failed post is
            // printed and does not leave the executor task.
            new JsonPoster(buildServerUrl()).post(payload);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Runnable queued on the executor; it carries one status and stack trace into sendStatusReport
     * and prints any GcsMovDeviceIdException.
     */
    class StatusReportTask implements Runnable {
        private DeviceIdentity.IdStatus status;
        private String stackTrace;

        StatusReportTask(DeviceIdentity.IdStatus status, String stackTrace) {
            this.status = status;
            this.stackTrace = stackTrace;
        }

        @Override
        public void run() {
            try {
                sendStatusReport(this.status, this.stackTrace);
            } catch (GcsMovDeviceIdException e) {
                e.printStackTrace();
            }
        }

    }
}
