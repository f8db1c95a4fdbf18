/*
 * Drives the phone subscriptions screen, which shows one action type at a time, chosen through a
 * spinner. The test pages the new items list, switches to comments and back, filters to questions
 * and opens the remaining row. Each step is checked from the screen dump.
 */
package com.galladex.android.apps.mobile.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galladex.android.apps.mobile.ui.AuxiliaryFullScreenActivity;
import com.galladex.android.apps.mobile.ui.main.ActivatedUser;
import com.galladex.android.apps.mobile.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.console.Device;

/**
 * Subscriptions list the activity on what the user follows (library "Catalog" and question 65).
 * The phone pages one list per action type, narrows it by the kind of followed thing, and a row
 * opens the item full screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionsTest {

    @Test
    public void thePhoneListPagesSwitchesActionTypeFiltersAndOpensAnItem() throws Exception {
        Device device = ActivatedUser.launch();
        String screen = BrowsingUser.drawer(device, "Subscriptions");
        assertTrue(screen, screen.contains("\"New items (37)\"") && screen.contains("\"Shop tips\"")
                && screen.contains("\"Which drill for concrete?\""));

        device.run("scroll");
        screen = device.run("scroll");
        // Content from the second page shows that more rows loaded once the end of the list was
        // reached.
        assertTrue("second page: " + screen, screen.contains("\"Tool Sheet 01\""));

        device.run("tap action_type_spinner");
        screen = device.run("tap Comments");
        assertTrue(screen, screen.contains("\"Comments (1)\"") && screen.contains("\"Drill Catalog\""));
        // The list is switched back to New items because the filter check below counts against
        // that list.
        device.run("tap action_type_spinner");
        device.run("tap New items");

        device.run("menu menu_tag_filter");
        device.run("tap Questions");
        screen = device.run("tap dialog_fragment_apply_button");
        // Applying the filter must return to the main activity rather than leave another screen on
        // top.
        assertEquals(MainActivity.class, device.top().getClass());
        assertTrue(screen, screen.contains("\"New items (1)\"") && screen.contains("\"Which drill for concrete?\""));
        assertFalse(screen, screen.contains("\"Shop tips\""));

        screen = device.run("tap Which drill for concrete?");
        assertEquals(AuxiliaryFullScreenActivity.class, device.top().getClass());
        // This text is not in the list row, so it shows that the host fetched and displayed the
        // question's details.
        assertTrue(screen, screen.contains("\"Hammer drill or rotary hammer?\""));
    }
}
