/*
 * Tests the bundle update path end to end: BundleWorker asks BundleServer for a newer bundle,
 * downloads and unpacks it, and the host then points at the unpacked file. It also checks that a
 * stopped server fails the worker with an error log. A third test checks that
 * BundleDefinitionModule reads the definition and removes it once, answering through Stage.Answer
 * promises.
 */
package br.com.bb.android.carteirabb.services.bundle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import br.com.bb.android.carteirabb.MainActivity;
import br.com.bb.android.carteirabb.Stage;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactApplication;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BundleTest {

    /**
     * Passes BundleFileManager.basePath as customBasePath and blocks on the returned future for
     * the worker's Result.
     */
    private static ListenableWorker.Result runWorker(MainActivity activity) throws Exception {
        Data input = new Data.Builder().putString("customBasePath", BundleFileManager.basePath).build();
        return WorkManager.getInstance(activity).enqueue(new OneTimeWorkRequest.Builder(BundleWorker.class).setInputData(input).build()).get();
    }

    private static String jsBundleFile(MainActivity activity) throws Exception {
        // getJSBundleFile is protected on ReactNativeHost, so it is called by reflection; invoke
        // still dispatches to the app's override.
        Method method = ReactNativeHost.class.getDeclaredMethod("getJSBundleFile");
        method.setAccessible(true);
        return (String) method.invoke(((ReactApplication) activity.getApplication()).getReactNativeHost());
    }

    @Test
    public void firstStartDownloadsTheBundleAndALaterRunFindsNothingNewer() throws Exception {
        try (Stage stage = new Stage()) {
            MainActivity activity = stage.launch(null);
            // The host enqueued the worker at start; the next run queues behind it.
            assertEquals(ListenableWorker.Result.success(), runWorker(activity));
            File bundles = new File(activity.getFilesDir(), "bundles");

            // The first request, from the worker queued at start, sends 0.0.0; the second sends
            // 1.0.1, the version the first run installed, and a single download in all shows it
            // got nothing newer.
            assertEquals("0.0.0", stage.bundleServer.requests.get(0).get("definitionVersion").getAsString());
            assertEquals("1.27.13", stage.bundleServer.requests.get(0).get("appVersion").getAsString());
            assertEquals("android", stage.bundleServer.requests.get(0).get("os").getAsString());
            assertEquals("1.0.1", stage.bundleServer.requests.get(1).get("definitionVersion").getAsString());
            assertEquals(1, stage.bundleServer.downloads.size());
            assertTrue(new File(bundles, "index.android.bundle").exists());
            // The zip is gone once unpacked.
            assertFalse(new File(bundles, "bundle.zip").exists());
            // Asking the host again now gives the unpacked file, while StartTest sees the instance
            // built at start keep the assets bundle.
            assertEquals(new File(bundles, "index.android.bundle").getPath(), jsBundleFile(activity));
        }
    }

    @Test
    public void aServerThatIsDownFailsTheWorker() throws Exception {
        try (Stage stage = new Stage()) {
            MainActivity activity = stage.launch(null);
            // Closed after launch, so the test's own worker run meets a server that no longer
            // listens.
            stage.bundleServer.close();

            assertEquals(ListenableWorker.Result.failure(), runWorker(activity));
            assertTrue(ShadowLog.getLogsForTag("BundleWorker").stream()
                    .anyMatch(log -> log.type == Log.ERROR && log.msg.equals("A atualizacao do bundle falhou.")));
        }
    }

    @Test
    public void bundleDefinitionIsReadAndRemovedOnce() throws Exception {
        try (Stage stage = new Stage()) {
            MainActivity activity = stage.launch(null);
            // Runs the worker first and ignores its result, since the read below expects the
            // server's bundleDefinition.json text.
            runWorker(activity);
            BundleDefinitionModule module = Stage.module(activity, BundleDefinitionModule.class);

            Stage.Answer read = new Stage.Answer();
            module.getBundleDefinition(read);
            // new String uses the platform default charset to compare the whole file with the
            // resolved value.
            assertEquals(new String(Files.readAllBytes(new File("stubs/bundle/bundleDefinition.json").toPath())), read.await().value);

            Stage.Answer removed = new Stage.Answer();
            module.removeBundleDefinition(removed);
            assertFalse(removed.await().rejected);
            assertNull(removed.value);

            Stage.Answer again = new Stage.Answer();
            module.removeBundleDefinition(again);
            // A second removal finds nothing to remove and rejects with this code and message.
            assertTrue(again.await().rejected);
            assertEquals("Erro", again.code);
            assertEquals("Nao foi possivel remover o arquivo BundleDefinitions", again.message);
        }
    }
}
