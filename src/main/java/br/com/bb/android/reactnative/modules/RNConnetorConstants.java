/*
 * Holds one static map of named server entries, filled once when the class loads. The map is
 * shared with JavaScript through getConstants and with Java code through the static get.
 */
package br.com.bb.android.reactnative.modules;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import java.util.HashMap;
import java.util.Map;

public class RNConnetorConstants extends ReactContextBaseJavaModule {

    static final Map<String, Object> constants = new HashMap<>();

    static {
        constants.put("GRAFENO_SERVER", "{grafeno}");
        constants.put("LOCAL", "{local}");
        constants.put("CENTRALIZADOR_SERVER", "{centralizador}");
        constants.put("BUNDLE_SERVER", "{bundle}");
        constants.put("LOCAL_SERVER1", "10.0.2.2:8081");
        constants.put("LOCAL_SERVER2", "localhost:8081");
        constants.put("LOCAL_SERVER3", "localhost:7001");
    }

    public static String get(String name) {
        // A name absent from the map makes the lookup return null, so toString throws
        // NullPointerException.
        return constants.get(name).toString();
    }

    public RNConnetorConstants(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "RNConnetorConstants";
    }

    @Override
    public Map<String, Object> getConstants() {
        // Returns the shared map itself, not a copy.
        return constants;
    }
}
