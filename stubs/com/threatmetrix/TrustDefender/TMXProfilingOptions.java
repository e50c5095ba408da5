/* Stand-in for the ThreatMetrix SDK's TMXProfilingOptions. */
package com.threatmetrix.TrustDefender;

import android.location.Location;

public class TMXProfilingOptions {
    Location location;

    public TMXProfilingOptions setLocation(Location location) {
        this.location = location;
        return this;
    }
}
