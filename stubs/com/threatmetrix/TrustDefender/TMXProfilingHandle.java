/* Stand-in for the ThreatMetrix SDK's TMXProfilingHandle and its Result. */
package com.threatmetrix.TrustDefender;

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
