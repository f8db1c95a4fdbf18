/*
 * Stand-in for Google Play services' GoogleAnalytics, written from this app's callers
 * (analytics/google/GoogleAnalyticsService): it keeps the hits its trackers send, so a test can
 * read them, and sends nothing.
 */
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Hits sent by its trackers wait in {@link #pendingHits} until {@link #dispatchLocalHits()}
 * moves them to {@link #dispatchedHits}.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public final List<Map<String, String>> pendingHits =
            Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public final List<Map<String, String>> dispatchedHits =
            Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private GoogleAnalytics() {
    }

    /**
     * The one instance of the process.
     */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }

    public void dispatchLocalHits() {
        synchronized (pendingHits) {
            // The real library sends the queued hits to Google Analytics here; this only moves
            // them from one list to the other.
            dispatchedHits.addAll(pendingHits);
            pendingHits.clear();
        }
    }

    void enqueue(Map<String, String> hit) {
        pendingHits.add(hit);
    }
}
