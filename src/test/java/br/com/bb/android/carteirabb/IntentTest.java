/*
 * Robolectric tests of how MainActivity turns incoming intents into React Native launch options,
 * stored values and bridge events. Each test works inside a Stage that try-with-resources closes.
 * launchOptions launches through the Stage and reads the app properties of the root view, and
 * share builds a SEND or VIEW intent for a file. Shared files should appear as a fileType option,
 * with their Base64 content in LocalStorageHelper under OPEN_FILE_CONTENT. Links and push extras
 * should appear as named options, and later intents as onIncomingDataInNewIntent events on the
 * current ReactContext.
 */
package br.com.bb.android.carteirabb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import app.storage.local.LocalStorageHelper;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class IntentTest {

    /**
     * The result is null when the intent carries nothing the activity turns into options, as the
     * plain MAIN case below shows.
     */
    private static Bundle launchOptions(Stage stage, Intent intent) {
        return stage.launch(intent).getRootView().getAppProperties();
    }

    private static Intent share(String action, File file, String type) {
        Intent intent = new Intent(action);
        // SEND carries the file in the EXTRA_STREAM extra with a separate type, whereas VIEW sets
        // the file and type as the intent's data and type.
        if (Intent.ACTION_SEND.equals(action)) {
            intent.setType(type);
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        } else {
            intent.setDataAndType(Uri.fromFile(file), type);
        }
        return intent;
    }

    @Test
    public void aSharedFileFromOutsideIsHandedToTheBundle() throws Exception {
        File pdf = File.createTempFile("doc", ".pdf");
        Files.write(pdf.toPath(), "%PDF-1.4 doc".getBytes());
        try (Stage stage = new Stage()) {
            Bundle options = launchOptions(stage, share(Intent.ACTION_SEND, pdf, "application/pdf"));

            assertEquals("application/pdf", options.getString("fileType"));
            // The stored value is the file's bytes encoded with NO_WRAP, the same flag
            // FileUtils.readUriBase64 uses, so it is one unbroken Base64 line.
            assertEquals(Base64.encodeToString("%PDF-1.4 doc".getBytes(), Base64.NO_WRAP),
                    LocalStorageHelper.getInstance().getValue("OPEN_FILE_CONTENT", stage.app));
        }
    }

    @Test
    public void viewedImagesAreTakenButNotTheAppsOwnFilesNorText() throws Exception {
        try (Stage stage = new Stage()) {
            File image = File.createTempFile("photo", ".png");
            Files.write(image.toPath(), new byte[]{1, 2, 3});
            assertEquals("image/png", launchOptions(stage, share(Intent.ACTION_VIEW, image, "image/png")).getString("fileType"));

            File own = new File(stage.app.getFilesDir(), "own.pdf");
            Files.write(own.toPath(), new byte[]{4});
            // A file under the app's own files directory is refused even with a PDF type, so no
            // fileType option is set.
            assertFalse(launchOptions(stage, share(Intent.ACTION_SEND, own, "application/pdf")).containsKey("fileType"));
            assertFalse(launchOptions(stage, share(Intent.ACTION_SEND, image, "text/plain")).containsKey("fileType"));
            // Neither refused launch overwrote OPEN_FILE_CONTENT, so it still holds the image's
            // three bytes from the first launch.
            assertEquals(Base64.encodeToString(new byte[]{1, 2, 3}, Base64.NO_WRAP),
                    LocalStorageHelper.getInstance().getValue("OPEN_FILE_CONTENT", stage.app));
        }
    }

    @Test
    public void linksAndPushExtrasBecomeLaunchOptions() throws Exception {
        try (Stage stage = new Stage()) {
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://carteira.example/pagar?id=1"));
            assertEquals("https://carteira.example/pagar?id=1", launchOptions(stage, link).getString("linkVerifySiteAssociations"));

            Intent push = new Intent(Intent.ACTION_MAIN).putExtra("title", "Oi").putExtra("body", "Pix recebido")
                    .putExtra("route", "extrato").putExtra("params", "{'id':'7'}");
            Bundle options = launchOptions(stage, push);
            assertEquals("Oi", options.getString("title"));
            assertEquals("Pix recebido", options.getString("body"));
            assertEquals("extrato", options.getString("route"));
            // The params extra is sent with single quotes and read back as JSON with double
            // quotes, so it is rewritten rather than copied.
            assertEquals("{\"id\":\"7\"}", options.getString("params"));

            // With no extras, the app properties are null, not an empty Bundle.
            assertNull(launchOptions(stage, new Intent(Intent.ACTION_MAIN)));
        }
    }

    @Test
    public void newIntentsReachTheRunningBundleAsOneEvent() throws Exception {
        try (Stage stage = new Stage()) {
            MainActivity activity = stage.launch(null);
            ReactContext context = Stage.host(activity).getCurrentReactContext();

            activity.onNewIntent(new Intent().putExtra("title", "Oi"));
            activity.onNewIntent(new Intent().putExtra("route", "extrato").putExtra("params", "{'a':'b'}"));
            activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://carteira.example/x")));

            List<Object[]> events = context.emittedEvents;
            // Three new intents give two events. The first carries the title, with body present
            // but null, and the second carries the link. The route and params intent adds no event
            // of its own.
            assertEquals(2, events.size());
            assertEquals("onIncomingDataInNewIntent", events.get(0)[0]);
            WritableMap first = (WritableMap) events.get(0)[1];
            assertEquals("Oi", first.getString("title"));
            assertTrue(first.hasKey("body"));
            assertNull(first.getString("body"));
            assertEquals("https://carteira.example/x", ((WritableMap) events.get(1)[1]).getString("linkVerifySiteAssociations"));
            // After delivery, the activity's stored intent has the action do_nothing rather than
            // the action of the last incoming intent.
            assertEquals("do_nothing", activity.getIntent().getAction());
        }
    }

    @Test
    public void aNewIntentBeforeTheContextIsSentOnceItExists() throws Exception {
        try (Stage stage = new Stage()) {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN));
            controller.get().onNewIntent(new Intent().putExtra("title", "Oi").putExtra("body", "Ola"));
            // The intent is delivered before create, when no ReactContext exists, so the activity
            // must keep the data until a context exists.
            assertNull(Stage.host(controller.get()).getCurrentReactContext());

            controller.create();
            List<Object[]> events = Stage.host(controller.get()).getCurrentReactContext().emittedEvents;
            // After create, the held intent is emitted exactly once on the new context.
            assertEquals(1, events.size());
            assertEquals("Ola", ((WritableMap) events.get(0)[1]).getString("body"));
        }
    }

    @Test
    public void deepLinksSaveTheHostThatIsProductionReads() throws Exception {
        try (Stage stage = new Stage()) {
            // With no host saved yet, isProduction is true.
            assertTrue(LocalStorageHelper.getInstance().isProduction(stage.app));

            stage.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("walletapp://abrir?ambiente=hm&contexto=pix&isPiloto=true")));
            // contexto is stored as context, and isPiloto is stored as a JSON boolean, not a
            // string.
            assertEquals("{\"ambiente\":\"hm\",\"context\":\"pix\",\"isPiloto\":true}",
                    LocalStorageHelper.getInstance().getValue("bbhost", stage.app));
            assertFalse(LocalStorageHelper.getInstance().isProduction(stage.app));

            stage.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("walletapp://abrir?ambiente=prod&contexto=pix&isPiloto=false")));
            // The prod link replaces the saved hm host, which turns isProduction back to true.
            assertTrue(LocalStorageHelper.getInstance().isProduction(stage.app));

            // A value cannot add fields, and a link short of a value saves nothing.
            stage.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("walletapp://abrir?ambiente=prod&contexto=pix\",\"ambiente\":\"hm&isPiloto=false")));
            assertTrue(LocalStorageHelper.getInstance().isProduction(stage.app));
            stage.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("walletapp://abrir?ambiente=hm&contexto=")));
            // Both checks pass only because the last saved host is prod, so a true result here
            // cannot tell an ignored link from one saved as prod.
            assertTrue(LocalStorageHelper.getInstance().isProduction(stage.app));
        }
    }

    @Test
    public void configurationChangesAreRebroadcast() throws Exception {
        try (Stage stage = new Stage()) {
            MainActivity activity = stage.launch(null);
            Configuration landscape = new Configuration(activity.getResources().getConfiguration());
            landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
            // Called directly rather than through a real rotation, so only the rebroadcast is
            // exercised.
            activity.onConfigurationChanged(landscape);

            // Index 0 assumes no broadcast was sent earlier in this test; any earlier broadcast
            // would shift it.
            Intent broadcast = shadowOf(stage.app).getBroadcastIntents().get(0);
            assertEquals("onConfigurationChanged", broadcast.getAction());
            assertEquals(landscape, broadcast.getParcelableExtra("newConfig"));
        }
    }
}
