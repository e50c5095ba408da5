/* Stand-in for the ThreatMetrix SDK's TMXProfilingHandle: only its Result is used. */
package com.threatmetrix.TrustDefender;

public class TMXProfilingHandle {
    public static class Result {
        private final TMXStatusCode status;
        private final String sessionID;

        Result(TMXStatusCode status, String sessionID) {
            this.status = status;
            this.sessionID = sessionID;
        }

        public TMXStatusCode getStatus() {
            return status;
        }

        public String getSessionID() {
            return sessionID;
        }
    }
}
