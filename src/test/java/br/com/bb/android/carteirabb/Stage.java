/*
 * Sets up the device around the app for Robolectric tests and offers helpers to reach into it. The
 * constructor installs the keystore provider, writes ANDROID_ID to secure settings, starts a
 * BundleServer and points the static ServiceUrls fields at it, so a Stage is built before launch
 * creates MainActivity. host and module reach the React instance and its native modules, and
 * Answer records how a promise settled; close stops the server.
 */
package br.com.bb.android.carteirabb;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import br.com.bb.android.carteirabb.utils.ServiceUrls;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.keystore.AndroidKeyStoreProvider;
import standin.server.BundleServer;

/** What a phone run has around the app: the device keystore, ANDROID_ID and the bundle server on 127.0.0.1. */
public final class Stage implements AutoCloseable {
    /**
     * DeviceIdServiceTest hashes this same constant for its expected id, so the two change
     * together.
     */
    public static final String ANDROID_ID = "9774d56d682e549c";
    public final Application app = RuntimeEnvironment.getApplication();
    public final BundleServer bundleServer;

    public Stage() throws Exception {
        // A plain JVM has no AndroidKeyStore provider, so it is installed before anything asks for
        // one.
        AndroidKeyStoreProvider.install();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        bundleServer = new BundleServer(new File("stubs/bundle"), null);
        bundleServer.start();
        // These are static fields: each new Stage overwrites them with its own server's URLs, and
        // close does not restore them.
        ServiceUrls.bundleBaseUrl = bundleServer.url();
        ServiceUrls.downloadBaseUrl = bundleServer.downloadUrl();
    }

    public MainActivity launch(Intent intent) {
        intent = intent != null ? intent : new Intent(Intent.ACTION_MAIN);
        // Only create() runs, so the activity goes through onCreate and is not started or resumed.
        return Robolectric.buildActivity(MainActivity.class, intent).create().get();
    }

    public static ReactInstanceManager host(Activity activity) {
        return ((MainApplication) activity.getApplication()).getReactNativeHost().getReactInstanceManager();
    }

    /**
     * Returns the first registered module that is an instance of type, so a subclass also matches.
     */
    public static <T extends NativeModule> T module(Activity activity, Class<T> type) {
        for (NativeModule module : host(activity).getNativeModules()) {
            if (type.isInstance(module)) {
                return type.cast(module);
            }
        }
        throw new AssertionError("no module " + type.getSimpleName());
    }

    /**
     * Polls on the calling thread every 20 ms and fails once 20000 ms pass with the condition
     * still false.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** Drops a singleton's instance so the next use builds it on this test's application. */
    public static void reset(Class<?> type) throws Exception {
        // getDeclaredField looks only at type itself, so the static field must be named instance
        // and declared there.
        java.lang.reflect.Field field = type.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    @Override
    public void close() {
        bundleServer.close();
    }

    /** A promise as the bundle holds it: how it settled. */
    public static final class Answer implements Promise {
        /**
         * The count is one: the first resolve or reject releases await, and a later call still
         * overwrites the fields below.
         */
        private final CountDownLatch settled = new CountDownLatch(1);
        public Object value;
        public String code;
        public String message;
        public Throwable error;
        public boolean rejected;

        public Answer await() throws InterruptedException {
            if (!settled.await(20, TimeUnit.SECONDS)) {
                throw new AssertionError("promise never settled");
            }
            return this;
        }

        @Override
        public void resolve(Object value) {
            this.value = value;
            settled.countDown();
        }

        @Override
        public void reject(String code, String message) {
            // All four reject overloads end in settle, which leaves the parts not passed as null.
            settle(code, message, null);
        }

        @Override
        public void reject(String code, Throwable throwable) {
            settle(code, null, throwable);
        }

        @Override
        public void reject(Throwable throwable) {
            settle(null, null, throwable);
        }

        @Override
        public void reject(String message) {
            settle(null, message, null);
        }

        private void settle(String code, String message, Throwable error) {
            this.code = code;
            this.message = message;
            this.error = error;
            this.rejected = true;
            settled.countDown();
        }
    }
}
