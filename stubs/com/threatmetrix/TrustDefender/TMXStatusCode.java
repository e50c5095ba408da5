/* Stand-in for the ThreatMetrix SDK's TMXStatusCode. */
package com.threatmetrix.TrustDefender;

public enum TMXStatusCode {
    TMX_OK,
    TMX_NotYet
}
