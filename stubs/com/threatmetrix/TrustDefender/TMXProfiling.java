/*
 * Stand-in for the ThreatMetrix SDK's TMXProfiling (the SDK and its profiling server are not
 * served): once init() was called, each profile completes with a new session id; before it,
 * with TMX_NotYet.
 */
package com.threatmetrix.TrustDefender;

import android.location.Location;

import java.util.UUID;

public class TMXProfiling {
    private static final TMXProfiling instance = new TMXProfiling();
    private TMXConfig config;
    private Location lastProfiledLocation;

    public static TMXProfiling getInstance() {
        return instance;
    }

    public void init(TMXConfig config) {
        this.config = config;
    }

    /** The location the last profile carried: what the profiling server would receive. */
    public Location getLastProfiledLocation() {
        return lastProfiledLocation;
    }

    public void scanPackages() {
    }

    public void profile(TMXEndNotifier notifier) {
        profile(new TMXProfilingOptions(), notifier);
    }

    public void profile(TMXProfilingOptions options, TMXEndNotifier notifier) {
        lastProfiledLocation = options.location;
        TMXProfilingHandle.Result result = config == null
                ? new TMXProfilingHandle.Result(TMXStatusCode.TMX_NotYet, null)
                : new TMXProfilingHandle.Result(TMXStatusCode.TMX_OK, UUID.randomUUID().toString().replace("-", ""));
        notifier.complete(result);
    }
}
