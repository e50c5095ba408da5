/* Stand-in for the Matomo Android SDK's CustomVariables: visit-scope variables as the _cvar parameter. */
package org.matomo.sdk.extra;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.matomo.sdk.TrackMe;

public class CustomVariables {
    private final JSONObject variables = new JSONObject();

    /**
     * Any index is taken, as are null names and values; the Matomo SDK skips a put whose index is
     * below 1 or whose name or value is null.
     */
    public CustomVariables put(int index, String name, String value) {
        try {
            variables.put(String.valueOf(index), new JSONArray().put(name).put(value));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    public TrackMe toTrackMe() {
        return new TrackMe().set("_cvar", toString());
    }

    @Override
    public String toString() {
        return variables.toString();
    }
}
