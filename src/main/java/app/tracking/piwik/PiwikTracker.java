/*
 * Sends analytics to a Matomo server through one lazily created tracker: events, event values,
 * custom-variable events and screen views tagged with the device's location. The constructor picks
 * the server by LocalStorageHelper.isProduction and sets the base URL and a 5-second dispatch
 * interval. It also fills four custom variables (platform, OS version, app version, Android id)
 * that every hit starts from. getInstance(Context) also saves the static context that
 * trackCurrentLocation uses, so a screen view must follow at least one call to that overload.
 * Screen views wait up to 30 seconds for a GPS fix and otherwise send placeholder coordinates.
 */
package app.tracking.piwik;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.fasterxml.jackson.core.JsonProcessingException;

import org.matomo.sdk.Matomo;
import org.matomo.sdk.Tracker;
import org.matomo.sdk.TrackerBuilder;

import java.util.ArrayList;
import java.util.List;

import app.storage.local.LocalStorageHelper;

import org.matomo.sdk.extra.CustomVariables;
import org.matomo.sdk.extra.TrackHelper;

public class PiwikTracker {
    private static PiwikTracker instance;
    private Tracker tracker;
    private CustomVariables customVariables;
    /**
     * Static, and replaced by the constructor outside production, so the choice holds for the rest
     * of the process.
     */
    private static String piwikUrl = "https://analytics.example/eni1/piwik.php";
    private static int siteId = 229;
    /**
     * Set by setPathPrefix and joined to each tracked path with a slash.
     */
    private String pathPrefix = "";
    private String userId;

    private static Context appContext;

    protected LocationManager locationManager;

    private Integer getSiteId() {
        return siteId;
    }

    private String getPathPrefix() {
        // For example, prefix "home" and path "pix" give "home/pix". An empty prefix gives "/pix".
        return pathPrefix + "/";
    }

    private boolean isProduction(Context context) throws JsonProcessingException {
        return LocalStorageHelper.getInstance().isProduction(context);
    }

    private static void setAppContext(Context context) {
        appContext = context;
    }

    public void setPathPrefix(String pathPrefix) {
        // A null argument throws NullPointerException here. Both branches store the given text.
        if (!pathPrefix.isEmpty()) {
            this.pathPrefix = pathPrefix;
        } else {
            this.pathPrefix = "";
        }
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Each constant carries a fixed label returned by getLabel.
     */
    public enum EventType {
        ERROR("Erro_Transacao"),
        CRASH("Erro_Aplicacao"),
        LOGIN("Login"),
        USER_ERROR("Erro");

        private String label;

        EventType(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }


    }

    private PiwikTracker(Context context, boolean isLogged) {
        String appVersion = "";
        String androidId;

        customVariables = new CustomVariables();
        try {
            // If the package lookup fails, the app version variable is sent as an empty string.
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        try {

            // A failed or malformed environment lookup leaves the production URL in place.
            if (!isProduction(context)) {
                piwikUrl = "http://10.0.2.2:8080/piwik.php";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        TrackerBuilder trackerBuilder = TrackerBuilder.createDefault(piwikUrl, getSiteId());
        trackerBuilder.setApplicationBaseUrl("https://walletapp.example/");
        this.tracker = trackerBuilder.build(Matomo.getInstance(context));
        // Queued hits are dispatched every 5,000 ms.
        this.tracker.setDispatchInterval(5 * 1000);

        // Setup custom variables
        customVariables.put(1, "Platform", "Android");
        customVariables.put(2, "OS version", Build.VERSION.RELEASE);
        customVariables.put(3, "App version", appVersion);
        // Slots 1 to 4 go on every hit, because each track call below starts from
        // customVariables.toTrackMe().
        customVariables.put(4, "ID", androidId);

        if (isLogged) {
            // userId is still null on first construction, so this sets a null user id until
            // withUserId is called.
            this.tracker.setUserId(getUserId());
        }
    }

    /**
     * Only the first call's context and login flag build the tracker; later calls just return it.
     * This overload also refreshes appContext on every call.
     */
    public static synchronized PiwikTracker getInstance(Context c) {
        if (instance == null) {
            instance = new PiwikTracker(c, false);
        }

        PiwikTracker.setAppContext(c);
        return instance;
    }

    /**
     * Unlike the one-argument overload, this one doesn't update appContext.
     */
    public static synchronized PiwikTracker getInstance(Context c, boolean isLogged) {
        if (instance == null) {
            instance = new PiwikTracker(c, isLogged);
        }

        return instance;
    }

    public void trackEvent(String category, String action, String name) {
        // Starting from the shared custom variables sends the four device slots with the event.
        TrackHelper.EventBuilder event = TrackHelper.track(customVariables.toTrackMe()).event(category, action);
        event.name(name);
        event.with(tracker);
    }

    public void trackEventValue(String category, String action, String name, Float value) {
        TrackHelper.EventBuilder event = TrackHelper.track(customVariables.toTrackMe()).event(category, action);
        event.name(name);
        event.value(value);
        event.with(tracker);
    }

    public void trackCustomVariable(String key, String valor) {
             // Sent as an event whose category is key and whose action is valor, with no name or
             // value.
             TrackHelper.track(customVariables.toTrackMe()).event(key, valor).with(tracker);
    }

    /**
     * The unprefixed path becomes the screen title, and the prefixed one becomes the screen path.
     */
    public void trackLocation(String path) {
        String label = path;
        path = getPathPrefix() + path;
        trackCurrentLocation(path, label);
    }

    public PiwikTracker withUserId(String userId) {
        this.userId = userId;
        // Every later hit from the singleton carries this user id until it is replaced.
        this.tracker.setUserId(getUserId());
        return instance;
    }

    public void trackCurrentLocation(final String path, final String label) {
        locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);

        List<ApplicationInfo> installedApps = appContext.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        List<ApplicationInfo> filteredInstalledApps = new ArrayList<>(0);

        for (ApplicationInfo app : installedApps) {
            // Only packages without FLAG_SYSTEM are gathered into filteredInstalledApps.
            if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                filteredInstalledApps.add(app);
            }
        }

        // Runtime permissions exist from API 23. Below that they are granted at install, so the
        // check is skipped.
        if (Build.VERSION.SDK_INT >= 23) {

            // Either fine or coarse permission is enough to go on. With neither, the view is sent
            // at once with "Sem Localização" in both location slots.
            if (appContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && appContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                TrackHelper.Screen screen = TrackHelper.track(customVariables.toTrackMe()).screen(path);
                screen.title(label);
                screen.variable(1, "Latitude", "Sem Localização");
                screen.variable(2, "Longitude", "Sem Localização");
                screen.with(tracker);


                return;
            }
        }

        // Only the GPS provider is used. When it is off, the view is sent right away without
        // coordinates.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            final Handler handler = new Handler(Looper.getMainLooper());
            final LocationListener listener = new LocationListener() {

                @Override
                public void onLocationChanged(Location location) {

                    TrackHelper.Screen screen = TrackHelper.track(customVariables.toTrackMe()).screen(path);
                    screen.title(label);
                    screen.variable(1, "Latitude", String.valueOf(location.getLatitude()));
                    screen.variable(2, "Longitude", String.valueOf(location.getLongitude()));
                    screen.with(tracker);
                    // Removing the listener and the pending timeout means the first fix sends one
                    // screen view and the timeout never fires.
                    locationManager.removeUpdates(this);
                    handler.removeCallbacksAndMessages(null);

                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {

                }

                @Override
                public void onProviderEnabled(String provider) {

                }

                @Override
                public void onProviderDisabled(String provider) {

                }
            };
            // minTime 0 and minDistance 0 ask for every update. The listener removes itself after
            // the first one.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener);
            // With no fix in time the view is tracked without the location.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Stops GPS updates before sending, so a late fix can't add a second view.
                    locationManager.removeUpdates(listener);
                    TrackHelper.Screen screen = TrackHelper.track(customVariables.toTrackMe()).screen(path);
                    screen.title(label);
                    screen.variable(1, "Latitude", "Sem Localização");
                    screen.variable(2, "Longitude", "Sem Localização");
                    screen.with(tracker);
                }
            }, 30000);
        } else {

            TrackHelper.Screen screen = TrackHelper.track(customVariables.toTrackMe()).screen(path);
            screen.title(label);
            screen.variable(1, "Latitude", "Sem Localização");
            screen.variable(2, "Longitude", "Sem Localização");
            screen.with(tracker);
        }
    }
}
