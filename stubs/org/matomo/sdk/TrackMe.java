/* Stand-in for the Matomo Android SDK's TrackMe: the query parameters of one hit. */
package org.matomo.sdk;

import java.util.HashMap;
import java.util.Map;

public class TrackMe {
    private final Map<String, String> params = new HashMap<>();

    public TrackMe() {
    }

    public TrackMe(TrackMe base) {
        params.putAll(base.params);
    }

    public TrackMe set(String key, String value) {
        params.put(key, value);
        return this;
    }

    public String get(String key) {
        return params.get(key);
    }

    public Map<String, String> toMap() {
        return new HashMap<>(params);
    }
}
