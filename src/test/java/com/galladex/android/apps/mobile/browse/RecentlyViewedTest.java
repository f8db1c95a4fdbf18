/*
 * Opens Recently Viewed from the drawer and checks the history list's paging against the item
 * count. It then opens one history item and re-runs one kept search from the list.
 */
package com.galladex.android.apps.mobile.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.ui.main.ActivatedUser;
import com.galladex.android.apps.mobile.ui.search.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.console.Device;

/**
 * Recently viewed lists the user's history 25 at a time: an item opens its detail beside (on a
 * phone: over) the list, and a past search runs again in the search screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RecentlyViewedTest {

    @Test
    public void theHistoryPagesOpensItsItemsAndRepeatsASearch() throws Exception {
        Device device = ActivatedUser.launch();
        String screen = BrowsingUser.drawer(device, "Recently Viewed");
        assertTrue(screen, screen.contains("\"32 items\"") && screen.contains("\"\"drill\"\"")
                && screen.contains("\"Shop tips\"") && screen.contains("\"Tool Sheet 30\""));
        ListView list = (ListView) device.top().findViewById(R.id.master_listview);
        // With 25 history rows plus one loading row the count is 26, which means the second page
        // has not loaded yet.
        assertEquals("the first page and the loading row", 26, list.getCount());

        device.run("scroll");
        // Two scrolls reach the end of the list so that the next page loads. Only the second dump
        // is kept.
        screen = device.run("scroll");
        // All 32 rows are now loaded (25 + 7) and the loading row is gone, so the list stops
        // paging.
        assertEquals(32, list.getCount());
        assertTrue(screen, screen.contains("\"Tool Sheet 01\""));

        device.run("menu home");
        device.run("tap Recently Viewed");
        screen = device.run("tap Shop tips");
        assertTrue(screen, screen.contains("\"Store blades dry.\""));
        device.run("menu home");
        device.run("wait 1");

        // The row is tapped by its shown text, and that text includes the quote marks around the
        // kept keyword.
        screen = device.run("tap \"drill\"");
        assertEquals(SearchActivity.class, device.top().getClass());
        assertTrue(screen, screen.contains("\"Results for \"drill\"\"") && screen.contains("\"Drill Catalog\""));
    }
}
