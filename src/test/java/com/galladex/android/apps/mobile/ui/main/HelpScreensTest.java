/*
 * Walks an activated user through each screen that has a help menu item and checks, with the
 * shared helper assertHelpPage, that the item opens HelpScreenActivity with the right title and
 * that its close button leaves it. The drawer is reopened with the home menu before each section,
 * because every section is reached from the main screen.
 */
package com.galladex.android.apps.mobile.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galladex.android.apps.mobile.ui.TagViewPhoneActivity;
import com.galladex.android.apps.mobile.ui.helpscreens.HelpScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.console.Device;

/**
 * The help menu items of recently viewed, questions, downloads, the tag view and a user's profile
 * open their help pages, whose Close button returns to the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpScreensTest {

    @Test
    public void theHelpMenuItemsOpenTheirHelpPages() throws Exception {
        Device device = ActivatedUser.launch();
        // These three sections share one help menu id, so a single loop covers them and only the
        // expected title changes.
        for (String section : new String[] {"Recently Viewed", "Questions", "Downloads"}) {
            device.run("menu home");
            device.run("tap " + section);
            assertHelpPage(device, "menu menu_help", section);
        }

        device.run("menu home");
        device.run("tap Quick Start");
        // Tapping the Drills quick start item opens the tag view, which has its own help menu id.
        device.run("tap Drills");
        assertEquals(TagViewPhoneActivity.class, device.top().getClass());
        assertHelpPage(device, "menu menu_tag_help", "Tag View");
        device.run("back");

        device.run("menu home");
        // Search sits lower in the drawer list, so the list is scrolled before Search can be
        // tapped.
        device.run("scroll main_drawer_list");
        device.run("tap Search");
        device.run("type searchText lee.park");
        device.run("enter searchText");
        device.run("tap Lee Park");
        assertHelpPage(device, "menu menu_user_help", "User Profile");
    }

    /**
     * Runs the given menu command, asserts that the help page opened with the given title, then
     * closes it. On failure the screen dump becomes the assertion message.
     */
    private static void assertHelpPage(Device device, String command, String title) throws Exception {
        String screen = device.run(command);
        assertEquals(screen, HelpScreenActivity.class, device.top().getClass());
        assertTrue(screen, screen.contains("[help_screen_title] \"" + title + "\""));
        device.run("tap help_screen_close_button");
        assertFalse(device.top() instanceof HelpScreenActivity);
    }
}
