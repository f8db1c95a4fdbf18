/*
 * Walks one search session on a phone: an empty submit, a keyword search with paging, a type
 * filter, opening a result and reusing the kept keyword. Besides the screen dumps, it reads the
 * app's stored search history through the data provider. The first history check therefore needs
 * that history to start empty.
 */
package com.galladex.android.apps.mobile.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.ui.main.ActivatedUser;
import com.galladex.android.apps.mobile.ui.main.MainActivity;
import com.galladex.android.apps.mobile.ui.search.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import stubs.console.Device;

/**
 * Search from the drawer: an empty keyword starts nothing; a keyword lists the promoted result
 * apart from the others, pages through them, is kept in the search history, and the filter narrows
 * the results to one item type. A result opens its detail; the kept keyword is offered again (its
 * dropdown is measured with native graphics, as on the console).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchTest {

    @Test
    public void aKeywordListsPromotedAndOtherResultsPagesFiltersAndIsKept() throws Exception {
        Device device = ActivatedUser.launch();
        BrowsingUser.drawer(device, "Search");
        assertEquals(SearchActivity.class, device.top().getClass());
        String screen = device.run("enter searchText");
        assertTrue(screen, screen.contains("\"Type a keyword in the search bar, then pick a result to see it here.\""));
        // Stored history is still empty, which shows that the empty submit neither searched nor
        // recorded anything.
        assertTrue(SavoApplication.getInstance().getDaoDataProvider().ReadSearchResults().isEmpty());

        device.run("type searchText drill");
        screen = device.run("enter searchText");
        assertTrue(screen, screen.contains("\"34 items\"") && screen.contains("\"Promoted results: 1 item\"")
                && screen.contains("\"Results for \"drill\"\"") && screen.contains("\"Shop tips\""));
        // The history holds exactly one entry, the keyword just searched.
        assertEquals(Arrays.asList("drill"), SavoApplication.getInstance().getDaoDataProvider().ReadSearchResults());

        device.run("scroll");
        screen = device.run("scroll");
        assertTrue("second page: " + screen, screen.contains("\"Tool Sheet 01\""));

        device.run("menu menu_search_filter");
        device.run("tap Posts");
        // Posts is only ticked in the dialog; the results change when the apply button is tapped.
        screen = device.run("tap dialog_fragment_apply_button");
        // The count of 1 item shows that the filter replaced the 34 results with the single post.
        assertTrue(screen, screen.contains("\"1 item\"") && screen.contains("\"Shop tips\""));
        assertFalse(screen, screen.contains("\"Drill Catalog\""));

        screen = device.run("tap Shop tips");
        assertTrue(screen, screen.contains("\"Store blades dry.\""));

        // The kept keyword is offered as its first letter is typed, and a tap searches for it.
        while (!(device.top() instanceof MainActivity)) {
            // Back is repeated until the main screen is on top, however many screens the search
            // and the detail stacked.
            device.run("back");
        }
        BrowsingUser.drawer(device, "Search");
        // Only one letter is typed, so a dropdown appearing here shows the suggestions come from
        // the kept history.
        screen = device.run("type searchText d");
        assertTrue(screen, screen.contains("dropdown:") && screen.contains("[autocomplete_listitem_text] \"drill\""));
        screen = device.run("tap drill");
        assertTrue(screen, screen.contains("\"Results for \"drill\"\""));
    }
}
