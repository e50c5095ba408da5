/*
 * Stand-in for the Matomo Android SDK's Tracker: builds each hit's parameters and keeps them
 * queued. The analytics server can't be had, so nothing is sent.
 */
package org.matomo.sdk;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Tracker {
    private final int siteId;
    private final String applicationBaseUrl;
    private final List<Map<String, String>> dispatchQueue = new CopyOnWriteArrayList<>();
    private String userId;

    Tracker(int siteId, String applicationBaseUrl) {
        this.siteId = siteId;
        this.applicationBaseUrl = applicationBaseUrl;
    }

    /**
     * The interval is dropped because nothing is sent; in the Matomo SDK it sets how often queued
     * hits are dispatched.
     */
    public Tracker setDispatchInterval(long dispatchInterval) {
        return this;
    }

    public Tracker setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public Tracker track(TrackMe trackMe) {
        TrackMe hit = new TrackMe(trackMe).set("idsite", String.valueOf(siteId)).set("rec", "1");
        if (userId != null) {
            hit.set("uid", userId);
        }
        String path = hit.get("url");
        if (path != null && !path.contains("://")) {
            String base = applicationBaseUrl.endsWith("/") ? applicationBaseUrl : applicationBaseUrl + "/";
            hit.set("url", base + (path.startsWith("/") ? path.substring(1) : path));
        }
        dispatchQueue.add(hit.toMap());
        return this;
    }

    public List<Map<String, String>> getDispatchQueue() {
        return dispatchQueue;
    }
}
