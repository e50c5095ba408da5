/* Stand-in for the ThreatMetrix SDK's TMXProfilingHandle and its Result. */
package com.threatmetrix.TrustDefender;

import android.location.Location;

public class TMXProfilingHandle {
    private final Result result;

    TMXProfilingHandle(Result result) {
        this.result = result;
    }

    public String getSessionID() {
        return result.getSessionID();
    }

    public static class Result {
        private final TMXStatusCode status;
        private final String sessionID;
        private final Location location;

        Result(TMXStatusCode status, String sessionID, Location location) {
            this.status = status;
            this.sessionID = sessionID;
            this.location = location;
        }

        public TMXStatusCode getStatus() {
            return status;
        }

        public String getSessionID() {
            return sessionID;
        }

        /** The location the profile carried; the stand-in's record of what the server would receive. */
        public Location getLocation() {
            return location;
        }
    }
}
