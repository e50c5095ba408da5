/*
 * React Native module whose methods are callable from JavaScript and forward their string
 * arguments to static PiwikTracking calls, each with the React application context. Error calls
 * fix the event category from a PiwikTracker.EventType label and send a value of zero. Event, view
 * and navigation calls pass the JavaScript strings straight through.
 */
package br.com.bb.android.reactnative.modules;

import app.tracking.piwik.PiwikTracker;
import app.tracking.piwik.PiwikTracking;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class RNAnalyticsCentral extends ReactContextBaseJavaModule {

    public RNAnalyticsCentral(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void sendMatomoError(String errorName, String errorLabel) {
        // Category is the ERROR label, errorName and errorLabel follow in that order, and the
        // numeric value is always 0.
        PiwikTracking.trackEventValue(PiwikTracker.EventType.ERROR.getLabel(), errorName, errorLabel,0F,getReactApplicationContext());
    }

    @ReactMethod
    public void sendMatomoEvent(String label, String category, String action) {
        PiwikTracking.trackEvent(label, category, action, getReactApplicationContext());
    }

    @ReactMethod
    public void sendMatomoLogin(String value) {
        // The LOGIN label fills both the second and third argument, so only the first varies
        // between calls.
        PiwikTracking.trackCustomVariable(value, PiwikTracker.EventType.LOGIN.getLabel(), PiwikTracker.EventType.LOGIN.getLabel(), getReactApplicationContext());
    }
    @ReactMethod
    public void sendMatomoView(String title, String href) {
        PiwikTracking.trackLocationForUser(title,href,getReactApplicationContext());
    }

    @ReactMethod
    public void sendPiwikEvent(String label, String category, String action) {
        // Forwards exactly as sendMatomoEvent does, so both JavaScript names produce the same
        // tracking call.
        PiwikTracking.trackEvent(label, category, action, getReactApplicationContext());
    }

    @ReactMethod
    public void sendPiwikNavigation(String action) {
        PiwikTracking.trackView(action, getReactApplicationContext());
    }

    @ReactMethod
    public void sendPiwikUserErrorEvent(String label) {
        PiwikTracking.trackEventValue(PiwikTracker.EventType.USER_ERROR.getLabel(), label, "telaErro", 0F, getReactApplicationContext());
    }

    @Override
    public String getName() {
        return "RNAnalyticsCentral";
    }
}
