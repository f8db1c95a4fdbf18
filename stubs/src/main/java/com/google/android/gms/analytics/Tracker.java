/*
 * Stand-in for Google Play services' analytics Tracker, written from this app's callers
 * (analytics/google/GoogleAnalyticsService): it keeps the hits it is given, so a test can read
 * them, and sends nothing.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each hit sent is kept in {@link #sentHits} with the tracker's own parameters added where the
 * hit does not set them: the tracking id ("&amp;tid") and the screen name ("&amp;cd") once one
 * is set.
 */
public class Tracker {

    public final List<Map<String, String>> sentHits =
            Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private final GoogleAnalytics analytics;
    private final String trackingId;
    private volatile String screenName;

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * Keeps the hit and queues it on the GoogleAnalytics instance until its next dispatch. A null
     * hit is ignored.
     */
    public void send(Map<String, String> params) {
        if (params == null) {
            return;
        }
        Map<String, String> hit = new HashMap<String, String>();
        if (trackingId != null) {
            hit.put("&tid", trackingId);
        }
        if (screenName != null) {
            hit.put("&cd", screenName);
        }
        hit.putAll(params);
        Map<String, String> kept = Collections.unmodifiableMap(hit);
        // The real tracker sends the hit to Google Analytics; here it only stays in memory, in
        // this list and on the instance's queue.
        sentHits.add(kept);
        analytics.enqueue(kept);
    }
}
