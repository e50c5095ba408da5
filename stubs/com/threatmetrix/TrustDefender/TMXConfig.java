/* Stand-in for the ThreatMetrix SDK's TMXConfig (the SDK is not served). */
package com.threatmetrix.TrustDefender;

import android.content.Context;

import com.threatmetrix.TrustDefender.TMXProfilingConnections.TMXProfilingConnections;

import java.util.concurrent.TimeUnit;

/**
 * Every setter drops its argument and returns this same config, so TMXProfiling.init gets no
 * settings; the SDK's config carries them into profiling.
 */
public class TMXConfig {
    public TMXConfig setOrgId(String orgId) {
        return this;
    }

    public TMXConfig setFPServer(String fpServer) {
        return this;
    }

    public TMXConfig setContext(Context context) {
        return this;
    }

    public TMXConfig setProfilingConnections(TMXProfilingConnections connections) {
        return this;
    }

    public TMXConfig setProfileTimeout(long timeout, TimeUnit unit) {
        return this;
    }

    public TMXConfig setRegisterForLocationServices(boolean register) {
        return this;
    }

    public TMXConfig setDisableLocSerOnBatteryLow(boolean disable) {
        return this;
    }
}
