/*
 * Drives a launched, activated app through a console Device and checks what the analytics
 * libraries recorded. For Google Analytics it searches the dispatched hits by hit type and
 * parameter; for New Relic it reads the recorded events.
 */
package com.galladex.android.apps.mobile.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galladex.android.apps.mobile.ui.main.ActivatedUser;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.newrelic.agent.android.NewRelic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.TreeMap;

import stubs.console.Device;

/**
 * The landing page's screen view and a quick start tap's event reach Google Analytics, and a
 * viewed post reaches New Relic with the user, the site and the post.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void screenViewsAndEventsReachTheServices() throws Exception {
        Device device = ActivatedUser.launch();
        // hits() is the failure message, so a failed check prints every dispatched hit.
        assertTrue(hits(), sent("screenview", "&cd", "Quick Start"));

        device.run("tap Drills");
        assertTrue(hits(), sent("event", "&ec", "Quick start item") && sent("event", "&ea", "Navigate To")
                && sent("event", "&el", "Tag"));

        device.run("open savo://www.platform.example/contoso/Post/Index/43");
        // Only the newest event is checked, so opening the post must be the last thing recorded
        // before this line.
        NewRelic.RecordedEvent last = NewRelic.recordedEvents.get(NewRelic.recordedEvents.size() - 1);
        assertEquals("Post Viewed", last.name);
        // Copying into a TreeMap sorts the keys, which gives a fixed string whatever order the
        // attributes were recorded in.
        assertEquals("{assetId=43, tenantId=2, userId=1002}", new TreeMap<>(last.attributes).toString());
    }

    /**
     * Returns true when any dispatched hit has the given &t type and the given value under key.
     * The three event checks above may therefore each match a different hit.
     */
    private static boolean sent(String type, String key, String value) {
        for (Map<String, String> hit : GoogleAnalytics.getInstance(null).dispatchedHits) {
            if (type.equals(hit.get("&t")) && value.equals(hit.get(key))) {
                return true;
            }
        }
        return false;
    }

    private static String hits() {
        return GoogleAnalytics.getInstance(null).dispatchedHits.toString();
    }
}
