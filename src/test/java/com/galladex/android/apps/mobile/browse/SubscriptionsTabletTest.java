/*
 * Opens Subscriptions in a tablet-sized configuration and asserts on a single screen dump that
 * holds every action type's row with its count. It then filters to questions and opens the one
 * remaining result.
 */
package com.galladex.android.apps.mobile.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galladex.android.apps.mobile.ui.AuxiliaryFullScreenActivity;
import com.galladex.android.apps.mobile.ui.main.ActivatedUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.console.Device;

/**
 * The tablet shows the subscriptions of the four action types at once, each a row of its own; the
 * filter narrows all of them, and an item opens full screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w800dp-h1280dp")
public class SubscriptionsTabletTest {

    @Test
    public void theTabletShowsEveryActionTypeAndFiltersThemAll() throws Exception {
        Device device = ActivatedUser.launch();
        String screen = BrowsingUser.drawer(device, "Subscriptions");
        assertTrue(screen, screen.contains("\"New items (37)\"") && screen.contains("\"Contoso Service Portal\""));
        // Modified items still gets a row when it has no activity, with an empty-row message in
        // place of a count.
        assertTrue(screen, screen.contains("\"Modified items\"") && screen.contains("\"No subscription activity\""));
        assertTrue(screen, screen.contains("\"Comments (1)\"") && screen.contains("\"Tag activity (34)\""));

        device.run("menu menu_tag_filter");
        // Questions lies below the visible end of the filter list on this layout, so the list is
        // scrolled first.
        device.run("scroll filter_options_list");
        device.run("tap Questions");
        screen = device.run("tap dialog_fragment_apply_button");
        assertTrue(screen, screen.contains("\"New items (1)\"") && screen.contains("\"Which drill for concrete?\""));
        // The filter applies to every row at once: the comments row and the post disappear from
        // the whole dump.
        assertFalse(screen, screen.contains("\"Comments (1)\"") || screen.contains("\"Shop tips\""));

        device.run("tap Which drill for concrete?");
        assertEquals(AuxiliaryFullScreenActivity.class, device.top().getClass());
    }
}
