/*
 * Builds the launch intent from -Dstart.* system properties, launches MainActivity through a
 * Stage, prints what the app set up and then checks it. The checks cover the React component name,
 * the native modules in registration order, the bundle the host loaded and the bundle file that
 * the worker queued at start writes for the next start.
 */
package br.com.bb.android.carteirabb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.NativeModule;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Android creates MainApplication, then MainActivity with the intent that the options
 * give (-Dstart.action, -Dstart.data, -Dstart.type, -Dstart.stream, -Dstart.extras=k=v,k=v; the
 * launcher intent by default), with the bundle server stand-in running.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The action defaults to ACTION_MAIN; when data is given, setDataAndType keeps both, since
     * Intent's setData and setType each clear the other.
     */
    static Intent intentFromOptions() {
        Intent intent = new Intent(System.getProperty("start.action", Intent.ACTION_MAIN));
        String data = System.getProperty("start.data");
        String type = System.getProperty("start.type");
        if (data != null) {
            intent.setDataAndType(Uri.parse(data), type);
        } else if (type != null) {
            intent.setType(type);
        }
        if (System.getProperty("start.stream") != null) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(System.getProperty("start.stream")));
        }
        if (System.getProperty("start.extras") != null) {
            // Each comma-separated pair is split at its first = only, so -Dstart.extras=a=b=c,d=e
            // gives a the value b=c and d the value e, all as String extras; every pair needs an
            // =.
            for (String pair : System.getProperty("start.extras").split(",")) {
                String[] keyValue = pair.split("=", 2);
                intent.putExtra(keyValue[0], keyValue[1]);
            }
        }
        // The launcher category is added whenever the action is MAIN, whether defaulted or passed.
        if (Intent.ACTION_MAIN.equals(intent.getAction())) {
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
        }
        return intent;
    }

    @Test
    public void startsTheMainComponentWithEveryPackageModule() throws Exception {
        try (Stage stage = new Stage()) {
            MainActivity activity = stage.launch(intentFromOptions());
            ReactInstanceManager host = Stage.host(activity);
            // This can be null, which is printed as none below.
            Bundle launchOptions = activity.getRootView().getAppProperties();
            List<String> modules = new ArrayList<>();
            for (NativeModule module : host.getNativeModules()) {
                modules.add(module.getName());
            }
            // The worker enqueued by getJSBundleFile runs first on the same queue.
            ListenableWorker.Result later = WorkManager.getInstance(activity)
                    .enqueue(new OneTimeWorkRequest.Builder(CustomWorker.class).build()).get();
            // Looked for only after the later worker returns; by the queue order above, the worker
            // from start has finished by then.
            File nextBundle = new File(activity.getFilesDir(), "bundles/index.android.bundle");

            System.out.println("main component: " + activity.getRootView().getJSModuleName());
            System.out.println("launch options: " + (launchOptions == null ? "none" : launchOptions));
            System.out.println("native modules: " + modules);
            System.out.println("bundle loaded:  " + host.getJSBundleFile());
            System.out.println("bundle update:  " + (nextBundle.exists() ? nextBundle + " for the next start" : "none"));

            assertEquals("mov-pague-simples", activity.getRootView().getJSModuleName());
            // List equality checks order, so the modules must come back in exactly this order.
            assertEquals(List.of("AnalyticsFirebase", "RemoteConfigFirebase", "BundleDefinition", "RNAnalyticsCentral",
                    "RNConnetorConstants", "RNSecurity", "RNNativeInfo"), modules);
            // The instance built at start still loads the bundle from assets; the downloaded file
            // only serves a later start.
            assertEquals("assets://index.android.bundle", host.getJSBundleFile());
            assertEquals(ListenableWorker.Result.success(), later);
            assertTrue(nextBundle.exists());
        }
    }
}
