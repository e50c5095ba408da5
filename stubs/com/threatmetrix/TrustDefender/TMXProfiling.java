/*
 * Stand-in for the ThreatMetrix SDK's TMXProfiling (the SDK and its profiling server are not
 * served): once init() was called, each profile completes with a new session id; before it,
 * with TMX_NotYet.
 */
package com.threatmetrix.TrustDefender;

import java.util.UUID;

public class TMXProfiling {
    private static final TMXProfiling instance = new TMXProfiling();
    private TMXConfig config;

    public static TMXProfiling getInstance() {
        return instance;
    }

    public void init(TMXConfig config) {
        this.config = config;
    }

    public void scanPackages() {
    }

    public TMXProfilingHandle profile(TMXEndNotifier notifier) {
        return profile(new TMXProfilingOptions(), notifier);
    }

    public TMXProfilingHandle profile(TMXProfilingOptions options, TMXEndNotifier notifier) {
        TMXProfilingHandle.Result result = config == null
                ? new TMXProfilingHandle.Result(TMXStatusCode.TMX_NotYet, null, null)
                : new TMXProfilingHandle.Result(TMXStatusCode.TMX_OK, UUID.randomUUID().toString().replace("-", ""), options.location);
        notifier.complete(result);
        return new TMXProfilingHandle(result);
    }
}
