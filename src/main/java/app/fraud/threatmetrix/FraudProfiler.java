/*
 * Runs ThreatMetrix device profiling and hands the resulting session id back to React Native
 * through a Promise. init2 must run first, because it creates the fused location client and
 * initialises TMXProfiling with fixed server, timeout and retry settings and an org id chosen by
 * LocalStorageHelper.isProduction. profile2 then stores the Promise, asks for the last known
 * location and starts profiling with or without it. The SDK reports back by calling complete on
 * this shared singleton, which resolves or rejects the stored Promise.
 */
package app.fraud.threatmetrix;

import android.content.Context;
import android.location.Location;

import com.facebook.react.bridge.Promise;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.threatmetrix.TrustDefender.TMXConfig;
import com.threatmetrix.TrustDefender.TMXEndNotifier;
import com.threatmetrix.TrustDefender.TMXProfiling;
import com.threatmetrix.TrustDefender.TMXProfilingConnections.TMXProfilingConnections;
import com.threatmetrix.TrustDefender.TMXProfilingHandle;
import com.threatmetrix.TrustDefender.TMXProfilingOptions;
import com.threatmetrix.TrustDefender.TMXStatusCode;

import java.util.concurrent.TimeUnit;

import app.storage.local.LocalStorageHelper;

public class FraudProfiler implements TMXEndNotifier {
    /**
     * Set by profile2 and settled by complete. Only one outstanding request is held, so a second
     * profile2 before the callback replaces the first Promise.
     */
    private Promise pendingPromise;
    private static FraudProfiler instance = new FraudProfiler();

    public static FraudProfiler getInstance() {
        return instance;
    }
    private FusedLocationProviderClient locationClient;

    private void initLocationClient(Context c) {
        locationClient = LocationServices.getFusedLocationProviderClient(c);
    }

    private boolean isProduction(Context context) throws JsonProcessingException {
        return LocalStorageHelper.getInstance().isProduction(context);
    }

    public void profile2(Promise promise) {
        try {
            this.pendingPromise = promise;
            // The location task's listeners run later. Both pass the singleton as the end
            // notifier, so complete receives the profiling result either way.
            locationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(final Location location) {
                    TMXProfiling.getInstance().profile(new TMXProfilingOptions().setLocation(location), instance);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    // If the location lookup fails, profiling still runs, only without a location.
                    TMXProfiling.getInstance().profile(instance);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Only errors thrown while starting the request land here. Errors inside the listeners
            // happen later, outside this block.
            promise.reject(e);
        }
    }

    @Override
    public void complete(TMXProfilingHandle.Result result) {
        try {
            // Only TMX_OK yields the session id. Any other status rejects with an empty message.
            if(result.getStatus() == TMXStatusCode.TMX_OK) {
                pendingPromise.resolve(result.getSessionID());
            } else {
                pendingPromise.reject("");
            }
        } catch (Exception e) {
            e.printStackTrace();
            pendingPromise.reject("");
        }
    }

    public void init2(Context context) {
        initLocationClient(context);

        // Each profiling connection waits up to 20 seconds and is retried up to 3 times.
        TMXProfilingConnections connections = new TMXProfilingConnections()
                .setConnectionTimeout(20, TimeUnit.SECONDS)
                .setRetryTimes(3);
        try {
            TMXConfig config =
                    new TMXConfig()
                    .setFPServer("profiling.example")
                            .setContext(context)
                            .setProfilingConnections(connections)
                            .setProfileTimeout(20, TimeUnit.SECONDS)
                            .setRegisterForLocationServices(false)
                            .setDisableLocSerOnBatteryLow(true);

            // isProduction defaults to true, so the production org id is used unless a stored
            // environment other than prod says otherwise.
            if(isProduction(context)){
                config.setOrgId("YOUR_PROD_ORG_ID"); //Producao
            } else {
                config.setOrgId("YOUR_TEST_ORG_ID"); //Homologacao
            }

            TMXProfiling.getInstance().init(config);
            TMXProfiling.getInstance().scanPackages();
        } catch (Exception e) {
            // Failures, including a malformed stored host value thrown from isProduction, are only
            // logged and not reported to any caller.
            e.printStackTrace();
        }
    }
}
