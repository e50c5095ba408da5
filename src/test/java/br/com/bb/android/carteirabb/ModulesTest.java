/*
 * Robolectric tests that call the React Native modules from the packages above directly and check
 * their effects. Each test launches MainActivity inside a Stage, gets a module with Stage.module,
 * and passes a Stage.Answer as the promise; its await exposes value, code and rejected. Effects
 * are read from recording fields on FirebaseAnalytics, FirebaseCrashlytics and TMXProfiling. For
 * tracking, they are read from the dispatch queue behind PiwikTracker, reached by reflection
 * through field and hits. Location cases grant permission and drive the location manager through
 * Robolectric shadows.
 */
package br.com.bb.android.carteirabb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;

import app.fraud.threatmetrix.FraudProfiler;
import app.storage.local.LocalStorageHelper;
import app.tracking.piwik.PiwikTracker;

import br.com.bb.android.carteirabb.nativeinfo.RNNativeInfo;
import br.com.bb.android.carteirabb.services.bundle.BundleDefinitionModule;
import br.com.bb.android.mov_analytics.firebase.AnalyticsFirebase;
import br.com.bb.android.mov_analytics.firebase.RemoteConfigFirebase;
import br.com.bb.android.reactnative.modules.RNAnalyticsCentral;
import br.com.bb.android.reactnative.modules.RNConnetorConstants;
import br.com.bb.android.reactnative.modules.RNSecurity;

import com.facebook.react.bridge.ReactApplicationContext;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.threatmetrix.TrustDefender.TMXProfiling;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.matomo.sdk.Tracker;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModulesTest {

    /**
     * Reads a field declared on exactly type, not an inherited one. A wrong name throws
     * NoSuchFieldException, and owner may be null only for a static field.
     */
    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static List<Map<String, String>> hits(MainActivity activity) throws Exception {
        // The hits queued for sending, each a map of tracking parameters keyed by short names such
        // as e_c, e_a and e_n.
        return ((Tracker) field(PiwikTracker.getInstance(activity.getApplication()), PiwikTracker.class, "tracker")).getDispatchQueue();
    }

    private static Map<String, String> last(List<Map<String, String>> hits) {
        // Throws IndexOutOfBoundsException on an empty queue, so it must follow at least one
        // tracked hit.
        return hits.get(hits.size() - 1);
    }

    @Test
    public void trackingQueuesEventsErrorsAndLogins() throws Exception {
        try (Stage stage = new Stage()) {
            Stage.reset(PiwikTracker.class);
            MainActivity activity = stage.launch(null);
            RNAnalyticsCentral analytics = Stage.module(activity, RNAnalyticsCentral.class);

            analytics.sendMatomoEvent("Pix", "pagar", "confirmar");
            Map<String, String> event = last(hits(activity));
            // This event carries site id 229 and a _cvar JSON of four numbered [name, value]
            // pairs, with the OS release and Stage.ANDROID_ID filled in at run time.
            assertEquals("229", event.get("idsite"));
            assertEquals("Pix", event.get("e_c"));
            assertEquals("pagar", event.get("e_a"));
            assertEquals("confirmar", event.get("e_n"));
            assertEquals("{\"1\":[\"Platform\",\"Android\"],\"2\":[\"OS version\",\"" + Build.VERSION.RELEASE
                    + "\"],\"3\":[\"App version\",\"1.27.13\"],\"4\":[\"ID\",\"" + Stage.ANDROID_ID + "\"]}", event.get("_cvar"));

            analytics.sendPiwikEvent("Boleto", "ler", "codigo");
            assertEquals("Boleto", last(hits(activity)).get("e_c"));
            analytics.sendMatomoError("timeout", "pagamento");
            assertEquals("Erro_Transacao", last(hits(activity)).get("e_c"));
            // Errors use fixed categories rather than the arguments, and the value travels as the
            // string 0.0.
            assertEquals("0.0", last(hits(activity)).get("e_v"));
            analytics.sendPiwikUserErrorEvent("senha");
            assertEquals("Erro", last(hits(activity)).get("e_c"));
            // The senha argument is not the event name; the name is the fixed telaErro.
            assertEquals("telaErro", last(hits(activity)).get("e_n"));
            analytics.sendMatomoLogin("cliente-1");
            assertEquals("cliente-1", last(hits(activity)).get("uid"));
            // Login sets uid on the hit itself as well as naming the action Login.
            assertEquals("Login", last(hits(activity)).get("e_a"));
        }
    }

    @Test
    public void viewsCarryTheLocationWhenPermittedAndAGpsFixCame() throws Exception {
        try (Stage stage = new Stage()) {
            Stage.reset(PiwikTracker.class);
            MainActivity activity = stage.launch(null);
            RNAnalyticsCentral analytics = Stage.module(activity, RNAnalyticsCentral.class);
            // Sets the section that later view URLs are built under: the Comprovante view below
            // goes to a path ending in /pix/Comprovante.
            analytics.sendPiwikNavigation("pix");

            analytics.sendMatomoView("Comprovante", "undefined");
            Map<String, String> view = last(hits(activity));
            assertEquals("https://walletapp.example/pix/Comprovante", view.get("url"));
            assertEquals("Comprovante", view.get("action_name"));
            // Without permission, the view is sent at once, with the text Sem Localização in both
            // coordinate variables.
            assertEquals("{\"1\":[\"Latitude\",\"Sem Localização\"],\"2\":[\"Longitude\",\"Sem Localização\"]}", view.get("cvar"));
            // The user id 'undefined' is treated as absent, so the hit has no uid.
            assertNull(view.get("uid"));

            shadowOf(stage.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            LocationManager locationManager = (LocationManager) stage.app.getSystemService(Context.LOCATION_SERVICE);
            shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            int before = hits(activity).size();
            analytics.sendMatomoView("Extrato", "cliente-9");
            // With permission granted and GPS enabled, the view is held back, and no hit is queued
            // until a fix arrives or the wait ends.
            assertEquals(before, hits(activity).size());
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(-15.79);
            fix.setLongitude(-47.88);
            shadowOf(locationManager).simulateLocation(fix);
            // Idling the main looper delivers the simulated fix, and the held view is then queued
            // with its coordinates and the given user id.
            shadowOf(activity.getMainLooper()).idle();
            view = last(hits(activity));
            assertEquals("{\"1\":[\"Latitude\",\"-15.79\"],\"2\":[\"Longitude\",\"-47.88\"]}", view.get("cvar"));
            assertEquals("cliente-9", view.get("uid"));

            // No fix in time: the view is tracked without the location.
            analytics.sendMatomoView("Saldo", "cliente-9");
            // Thirty idle seconds end the wait. The test only bounds the timeout at 30 seconds,
            // not its exact length.
            shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(30));
            assertEquals("Saldo", last(hits(activity)).get("action_name"));
            assertEquals("{\"1\":[\"Latitude\",\"Sem Localização\"],\"2\":[\"Longitude\",\"Sem Localização\"]}", last(hits(activity)).get("cvar"));
        }
    }

    @Test
    public void firebaseAnalyticsLogsEventsPropertiesAndProductionErrors() throws Exception {
        try (Stage stage = new Stage()) {
            MainActivity activity = stage.launch(null);
            AnalyticsFirebase firebase = Stage.module(activity, AnalyticsFirebase.class);
            // loggedEvents is the live list, so entries logged after this line show up in later
            // checks.
            List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(activity).loggedEvents;

            firebase.logarEvento("{\"evento\":\"pagar\",\"valor\":\"10\"}", new Stage.Answer());
            assertEquals("pagar", events.get(events.size() - 1).first);
            assertEquals("10", events.get(events.size() - 1).second.getString("valor"));
            // evento names the event and is taken out of its parameters; the other keys stay as
            // string parameters.
            assertFalse(events.get(events.size() - 1).second.containsKey("evento"));
            firebase.logarEvento("{\"evento\":\"abrir\"}", new Stage.Answer());
            // An object with only evento logs an empty Bundle.
            assertTrue(events.get(events.size() - 1).second.isEmpty());
            Stage.Answer noEvent = new Stage.Answer();
            firebase.logarEvento("{\"valor\":\"10\"}", noEvent);
            // JSON without evento rejects the promise instead of logging.
            assertTrue(noEvent.await().rejected);

            firebase.setPropriedadeDeUsuario("perfil", "pf", new Stage.Answer());
            assertEquals("pf", FirebaseAnalytics.getInstance(activity).userProperties.get("perfil"));

            firebase.logarErro("falhou", "tela pix", new Stage.Answer());
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            // No host is saved, which reads as production, so the error is recorded: the screen
            // text as a log line and the message as a recorded exception.
            assertEquals("tela pix", crashlytics.logs.get(crashlytics.logs.size() - 1));
            assertEquals("falhou", crashlytics.recordedExceptions.get(crashlytics.recordedExceptions.size() - 1).getMessage());

            Stage.Answer token = new Stage.Answer();
            firebase.getId(token);
            // getId resolves with the same token that the instance id gives.
            assertEquals(FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken(), token.await().value);

            Stage.Answer sourceMap = new Stage.Answer();
            firebase.readFileSourceMap(sourceMap);
            // The source map file's text is returned unchanged.
            assertEquals("{\"version\":3,\"sources\":[\"index.js\"],\"names\":[],\"mappings\":\"AAAA\"}", sourceMap.await().value);
            Stage.Answer inBackground = new Stage.Answer();
            new AnalyticsFirebase(new ReactApplicationContext(stage.app, null)).readFileSourceMap(inBackground);
            // A module built straight on a new ReactApplicationContext, not fetched from the
            // activity, reads the same map.
            assertEquals(sourceMap.value, inBackground.await().value);
        }
    }

    @Test
    public void outsideProductionErrorsAreNotRecordedAndLowMemoryRefusesTheSourceMap() throws Exception {
        try (Stage stage = new Stage()) {
            // The host is saved before launch, so the app is non-production from the start.
            LocalStorageHelper.getInstance().saveValue("bbhost", "{\"ambiente\":\"hm\"}", stage.app);
            MainActivity activity = stage.launch(null);
            AnalyticsFirebase firebase = Stage.module(activity, AnalyticsFirebase.class);
            int recorded = FirebaseCrashlytics.getInstance().recordedExceptions.size();
            Stage.Answer answer = new Stage.Answer();
            firebase.logarErro("falhou", "tela", answer);
            assertEquals(true, answer.await().value);
            // logarErro still resolves true but records no exception.
            assertEquals(recorded, FirebaseCrashlytics.getInstance().recordedExceptions.size());

            ActivityManager.MemoryInfo low = new ActivityManager.MemoryInfo();
            low.lowMemory = true;
            shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(low);
            Stage.Answer sourceMap = new Stage.Answer();
            firebase.readFileSourceMap(sourceMap);
            // When the activity manager reports low memory, readFileSourceMap answers with code
            // 001 instead of the map.
            assertEquals("001", sourceMap.await().code);
        }
    }

    @Test
    public void remoteConfigGivesTheXmlDefaults() throws Exception {
        try (Stage stage = new Stage()) {
            MainActivity activity = stage.launch(null);
            RemoteConfigFirebase remoteConfig = Stage.module(activity, RemoteConfigFirebase.class);
            Stage.Answer version = new Stage.Answer();
            remoteConfig.getConfig("current_version_bundle", version);
            // No remote value has been fetched, so getConfig falls back to the XML default.
            assertEquals("0.0.0", version.await().value);
            Stage.Answer update = new Stage.Answer();
            remoteConfig.forceUpdade(update);
            assertFalse(update.await().rejected);
            // By this point, BundleDefinitionModule's private stringRemoteConfigs holds the
            // defaults as one JSON string.
            assertEquals("{\"update_bundle\":false,\"current_version_bundle\":\"0.0.0\"}",
                    field(Stage.module(activity, BundleDefinitionModule.class), BundleDefinitionModule.class, "stringRemoteConfigs"));
        }
    }

    @Test
    public void sessionIdIsProfiledWithTheLastLocationWhenThereIsOne() throws Exception {
        try (Stage stage = new Stage()) {
            MainActivity activity = stage.launch(null);
            RNSecurity security = Stage.module(activity, RNSecurity.class);

            Stage.Answer withoutPermission = new Stage.Answer();
            security.getSessionID(withoutPermission);
            // Without location permission, the session id is still produced as 32 lowercase hex
            // characters, and no location is profiled.
            assertTrue(((String) withoutPermission.await().value).matches("[0-9a-f]{32}"));
            assertNull(TMXProfiling.getInstance().getLastProfiledLocation());

            shadowOf(stage.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            LocationManager locationManager = (LocationManager) stage.app.getSystemService(Context.LOCATION_SERVICE);
            shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(-23.5);
            // A last known GPS fix is available without waiting for updates, so the next call
            // profiles with it.
            shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
            Stage.Answer located = new Stage.Answer();
            security.getSessionID(located);
            // The second call gives a different session id from the first.
            assertFalse(located.await().value.equals(withoutPermission.value));
            assertEquals(-23.5, TMXProfiling.getInstance().getLastProfiledLocation().getLatitude(), 0);

            Field config = TMXProfiling.class.getDeclaredField("config");
            config.setAccessible(true);
            // Clearing TMXProfiling's private config by reflection leaves it unconfigured, and
            // getSessionID then rejects instead of answering.
            config.set(TMXProfiling.getInstance(), null);
            Stage.Answer notProfiled = new Stage.Answer();
            security.getSessionID(notProfiled);
            assertTrue(notProfiled.await().rejected);
            Stage.Answer beforeInit = new Stage.Answer();
            // A FraudProfiler constructed directly and used with no further setup also rejects
            // from profile2.
            new FraudProfiler().profile2(beforeInit);
            assertTrue(beforeInit.await().rejected);
        }
    }

    @Test
    public void nativeInfoAndConstantsAnswerTheBundle() throws Exception {
        try (Stage stage = new Stage()) {
            MainActivity activity = stage.launch(null);
            RNNativeInfo info = Stage.module(activity, RNNativeInfo.class);
            Stage.Answer device = new Stage.Answer();
            info.getDeviceVersion(device);
            // Brand and model are joined by a single space.
            assertEquals(Build.BRAND + " " + Build.MODEL, device.await().value);
            Stage.Answer nativeVersion = new Stage.Answer();
            info.getNativeVersion(nativeVersion);
            assertEquals("1.27.13", nativeVersion.await().value);
            Stage.Answer os = new Stage.Answer();
            info.getSOVersion(os);
            // The OS string is the release, then ' sdk ', then the API level the test runs under.
            assertEquals(Build.VERSION.RELEASE + " sdk 35", os.await().value);

            Map<String, Object> constants = Stage.module(activity, RNConnetorConstants.class).getConstants();
            // BUNDLE_SERVER is the literal text {bundle}, not a resolved address.
            assertEquals("{bundle}", constants.get("BUNDLE_SERVER"));
            // The static get reads the same table without a module instance.
            assertEquals("localhost:8081", RNConnetorConstants.get("LOCAL_SERVER2"));
            try {
                RNConnetorConstants.get("SEM_NOME");
                throw new AssertionError("an unknown constant must throw");
            } catch (NullPointerException expected) {
                assertEquals(7, constants.size());
            }
        }
    }
}
