/* Stand-in for the ThreatMetrix SDK's TMXEndNotifier. */
package com.threatmetrix.TrustDefender;

public interface TMXEndNotifier {
    void complete(TMXProfilingHandle.Result result);
}
