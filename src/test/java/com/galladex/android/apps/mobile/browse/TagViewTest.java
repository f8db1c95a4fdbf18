/*
 * Follows one phone path from the landing screen into a tag's list and on to an item, asserting on
 * each screen dump. It checks the tag view's activity and total, the second page, the filtered
 * list and the item host.
 */
package com.galladex.android.apps.mobile.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galladex.android.apps.mobile.ui.AuxiliaryFullScreenActivity;
import com.galladex.android.apps.mobile.ui.TagViewPhoneActivity;
import com.galladex.android.apps.mobile.ui.main.ActivatedUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.console.Device;

/**
 * A quick start tag item opens the phone tag view: everything tagged "Drills", page by page,
 * narrowed by the filter to one item type; an item opens full screen.
 */
@RunWith(RobolectricTestRunner.class)
public class TagViewTest {

    @Test
    public void aQuickStartTagListsItsItemsPagesFiltersAndOpensOne() throws Exception {
        Device device = ActivatedUser.launch();
        // Drills is a quick start entry on the landing screen, so it can be tapped without
        // following a link.
        String screen = device.run("tap Drills");
        assertEquals(TagViewPhoneActivity.class, device.top().getClass());
        assertTrue(screen, screen.contains("[title_text_view] \"Drills\"") && screen.contains("\"All items (34)\"")
                && screen.contains("\"Shop tips\"") && screen.contains("\"Saw Blade Chart\""));

        device.run("scroll");
        screen = device.run("scroll");
        // The dump checked is the one from the second scroll, taken after the next page was added.
        assertTrue("second page: " + screen, screen.contains("\"Tool Sheet 01\""));

        device.run("menu menu_tag_filter");
        device.run("tap Posts");
        screen = device.run("tap dialog_fragment_apply_button");
        // With Posts applied the total drops from 34 to 1, and the documents leave the list.
        assertTrue(screen, screen.contains("\"All items (1)\"") && screen.contains("\"Shop tips\""));
        assertFalse(screen, screen.contains("\"Saw Blade Chart\""));

        screen = device.run("tap Shop tips");
        assertEquals(AuxiliaryFullScreenActivity.class, device.top().getClass());
        assertTrue(screen, screen.contains("\"Store blades dry.\""));
    }
}
