/* Stand-in for the Matomo Android SDK's TrackerBuilder. Nothing is sent, so the API URL is not kept. */
package org.matomo.sdk;

public class TrackerBuilder {
    private final int siteId;
    private String applicationBaseUrl;

    private TrackerBuilder(int siteId) {
        this.siteId = siteId;
    }

    public static TrackerBuilder createDefault(String apiUrl, int siteId) {
        return new TrackerBuilder(siteId);
    }

    public TrackerBuilder setApplicationBaseUrl(String applicationBaseUrl) {
        this.applicationBaseUrl = applicationBaseUrl;
        return this;
    }

    public Tracker build(Matomo matomo) {
        return new Tracker(siteId, applicationBaseUrl);
    }
}
