/*
 * Stand-in for the New Relic Android agent's NewRelic, written from this app's callers
 * (ui/AppLoaderActivity, analytics/newrelic/NewRelicManager): it records what it is given, so a
 * test can read it, and sends nothing.
 */
package com.newrelic.agent.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewRelic {

    /**
     * An event given to {@link #recordEvent(String, Map)}.
     */
    public static class RecordedEvent {
        public final String name;
        public final Map<String, Object> attributes;

        RecordedEvent(String name, Map<String, Object> attributes) {
            this.name = name;
            this.attributes = attributes;
        }
    }

    /** Every event recorded since the class loaded, oldest first. */
    public static final List<RecordedEvent> recordedEvents =
            Collections.synchronizedList(new ArrayList<RecordedEvent>());

    /** The token the agent was last started with, or null before any start. */
    public static volatile String startedToken;

    private final String applicationToken;

    private NewRelic(String applicationToken) {
        this.applicationToken = applicationToken;
    }

    public static NewRelic withApplicationToken(String applicationToken) {
        return new NewRelic(applicationToken);
    }

    /**
     * Marks the agent started with this builder's token.
     */
    public void start(Context context) {
        // Unlike the New Relic agent, start only stores the token: nothing is instrumented and
        // nothing is sent.
        startedToken = applicationToken;
    }

    /**
     * Records the event with a copy of its attributes (empty for null). Returns false for a null
     * or empty name, which is not recorded.
     */
    public static boolean recordEvent(String name, Map<String, Object> attributes) {
        if (name == null || name.isEmpty()) {
            return false;
        }
        Map<String, Object> copy = attributes != null
                ? new HashMap<String, Object>(attributes) : new HashMap<String, Object>();
        // The event only stays in this list; the New Relic agent would send it as a custom event.
        recordedEvents.add(new RecordedEvent(name, Collections.unmodifiableMap(copy)));
        return true;
    }
}
