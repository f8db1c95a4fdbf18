/*
 * Two tablet tests open the same tag link and switch the view-by spinner between all items and the
 * top-10 lists. Each test starts from launch(), which resets the app before activating, so the
 * second test does not see data the first left in the shared database. Assertions read titles and
 * per-row counts from the rendered screen dump.
 */
package com.galladex.android.apps.mobile.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.ui.AuxiliaryFullScreenActivity;
import com.galladex.android.apps.mobile.ui.main.ActivatedUser;
import com.galladex.android.apps.mobile.ui.view.TagViewTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.console.Device;

/**
 * A tag link carries only the tag's id: the tablet tag view looks its name up and shows the tagged
 * items one row per item type; "view by" switches to the top-10 rows, each view and "All items" anew.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w800dp-h1280dp")
public class TagViewTabletTest {

    @Test
    public void aTagLinkShowsItsItemsByTypeAndByPopularity() throws Exception {
        Device device = launch();
        String screen = device.run("open savo://www.platform.example/contoso/Tag/Overview.aspx?id=601");
        assertEquals(TagViewTabActivity.class, device.top().getClass());
        // The total of 34 is the sum of the rows below: 32 documents, 1 custom page and 1 post.
        assertTrue(screen, screen.contains("[tag_view_title] \"Drills\"") && screen.contains("\"All items (34)\""));
        assertTrue(screen, screen.contains("\"Documents (32)\"") && screen.contains("\"Saw Blade Chart\"")
                && screen.contains("\"Custom pages (1)\"") && screen.contains("\"Contoso Service Portal\"")
                && screen.contains("\"Posts (1)\"") && screen.contains("\"Shop tips\""));

        device.run("tap view_by_spinner");
        screen = device.run("tap Top 10 most popular");
        // Each top-10 row stops at 10, even though the tag holds 34 items.
        assertTrue(screen, screen.contains("\"Top 10 most popular (10)\"") && screen.contains("\"Top 10 recently updated (10)\""));

        device.run("tap Contoso Service Portal");
        assertEquals(AuxiliaryFullScreenActivity.class, device.top().getClass());
    }

    /**
     * Switches views several times in a row, including from one top-10 view straight to another.
     */
    @Test
    public void eachViewStartsFreshAfterAnotherView() throws Exception {
        Device device = launch();
        device.run("open savo://www.platform.example/contoso/Tag/Overview.aspx?id=601");
        device.run("tap view_by_spinner");
        device.run("tap Top 10 recently updated");
        device.run("tap view_by_spinner");
        String screen = device.run("tap Top 10 highest rated");
        // Splitting on the row title and subtracting one counts how often it appears. Exactly one
        // means that switching views rebuilt the rows instead of adding to them.
        assertEquals(screen, 1, screen.split("\"Top 10 most popular \\(10\\)\"").length - 1);
        assertTrue(screen, screen.contains("\"Tool Sheet 01\"") && screen.contains("\"Shop tips\""));
        device.run("tap view_by_spinner");
        device.run("tap Top 10 most popular");
        device.run("tap view_by_spinner");
        // Returning to All items must bring back the per-type rows rather than keep the top-10
        // ones.
        screen = device.run("tap All items");
        assertTrue(screen, screen.contains("\"Saw Blade Chart\"") && screen.contains("\"Custom pages (1)\"")
                && screen.contains("\"Posts (1)\""));
    }

    /** The tests of the class share the app's database, so the app is reset first. */
    private static Device launch() throws Exception {
        SavoApplication.getInstance().ResetApp();
        return ActivatedUser.launch();
    }
}
