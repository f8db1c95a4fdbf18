/*
 * Runs three checks in one launched session: a tag link with an unknown id, a document link the
 * server rejects, and a search whose only match is a kind that a phone excludes. Each scenario
 * asserts on the screen text the Device returns after the action. It then goes back, so the next
 * scenario starts from the main screen.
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
 * Rules the browsing screens rest on: a link to a tag or an item that does not exist ends on a
 * message rather than an empty screen, and a phone, which cannot show custom pages, never gets
 * them as search results.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseRulesTest {

    @Test
    public void missingTagsAndItemsEndOnAMessageAndPhonesSearchWithoutCustomPages() throws Exception {
        Device device = ActivatedUser.launch();

        // Tags/NamesFromIds knows no tag 999: a message, and no filter to apply.
        String screen = device.run("open savo://www.platform.example/contoso/Tag/Overview.aspx?id=999");
        assertEquals(TagViewPhoneActivity.class, device.top().getClass());
        assertTrue(screen, screen.contains("\"No such tag\""));
        // The tag filter menu must be absent, since there is no tag whose items could be narrowed.
        assertFalse(screen, screen.contains("menu_tag_filter"));
        device.run("back");

        // documents/9999 answers 404: the item host shows the error message.
        screen = device.run("open savo://www.platform.example/contoso/Document/Document.aspx?id=9999");
        assertEquals(AuxiliaryFullScreenActivity.class, device.top().getClass());
        assertTrue(screen, screen.contains("\"Something went wrong\""));
        // Back closes the item host before the drawer is opened for the search.
        device.run("back");

        // "portal" matches only the custom page "Contoso Service Portal", which a phone leaves out.
        BrowsingUser.drawer(device, "Search");
        device.run("type searchText portal");
        screen = device.run("enter searchText");
        // An empty result shows its own message, and the missing title confirms that the phone
        // dropped the match rather than listing it.
        assertTrue(screen, screen.contains("\"No items available\""));
        assertFalse(screen, screen.contains("Contoso Service Portal"));
    }
}
