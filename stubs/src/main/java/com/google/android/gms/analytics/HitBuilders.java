/*
 * Stand-in for Google Play services' analytics HitBuilders, written from this app's callers
 * (analytics/google/GoogleAnalyticsDataModelMapper): builders of hit parameter maps, keyed as the
 * Measurement Protocol names them.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    /**
     * An event hit: "&amp;t" = "event", category "&amp;ec", action "&amp;ea", label "&amp;el".
     * Fields left null are left out.
     */
    public static class EventBuilder {
        private final Map<String, String> params = new HashMap<String, String>();

        public EventBuilder() {
            params.put("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            return set("&ec", category);
        }

        public EventBuilder setAction(String action) {
            return set("&ea", action);
        }

        public EventBuilder setLabel(String label) {
            return set("&el", label);
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(params);
        }

        private EventBuilder set(String key, String value) {
            if (value != null) {
                params.put(key, value);
            } else {
                params.remove(key);
            }
            return this;
        }
    }

    /**
     * A screen view hit: "&amp;t" = "screenview"; the screen name comes from the tracker.
     */
    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            Map<String, String> params = new HashMap<String, String>();
            params.put("&t", "screenview");
            return params;
        }
    }
}
