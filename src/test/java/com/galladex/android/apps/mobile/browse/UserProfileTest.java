/*
 * Drives a person's profile through the Device command console. It searches, narrows the results
 * to People, opens the profile, then taps each contact field and checks the intent text the screen
 * reports, and finally pages the assets list. Each run call returns the screen as text, and every
 * assertion passes that text as its message, so a failure shows what was on screen.
 */
package com.galladex.android.apps.mobile.browse;

import static org.junit.Assert.assertTrue;

import com.galladex.android.apps.mobile.ui.main.ActivatedUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.console.Device;

/**
 * A person found by search shows a profile with an info tab and an assets tab; the email, the
 * add-to-contacts button, the phone number and the address hand over to the mail, contacts,
 * dialer and maps apps.
 */
@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {

    @Test
    public void aProfileShowsItsTabsAndHandsContactDetailsToOtherApps() throws Exception {
        Device device = ActivatedUser.launch();
        BrowsingUser.drawer(device, "Search");
        device.run("type searchText lee");
        device.run("enter searchText");
        device.run("menu menu_search_filter");
        device.run("tap People");
        // The filter takes effect only once the dialog's apply button is tapped, and the returned
        // screen must then list exactly one item.
        String screen = device.run("tap dialog_fragment_apply_button");
        assertTrue(screen, screen.contains("\"1 item\"") && screen.contains("\"Field Engineer\""));

        screen = device.run("tap Lee Park");
        assertTrue(screen, screen.contains("[user_display_name] \"Lee Park\"") && screen.contains("button \"Info\"")
                && screen.contains("button \"Assets\"") && screen.contains("[field_value] \"Contoso Tools\"")
                && screen.contains("[field_value] button \"Austin TX\"") && screen.contains("\"35 assets\""));

        screen = device.run("tap user_email");
        assertTrue(screen, screen.contains("intent: ") && screen.contains("android.intent.extra.EMAIL"));
        screen = device.run("tap add_to_contacts");
        assertTrue(screen, screen.contains("intent: android.intent.action.INSERT_OR_EDIT type=vnd.android.cursor.item/contact")
                && screen.contains("name=Lee Park") && screen.contains("phone=+1 512 555 0199"));
        // The phone number and the address are tapped by their shown text, so they must match the
        // field values asserted above.
        screen = device.run("tap +1 512 555 0199");
        assertTrue(screen, screen.contains("intent: android.intent.action.DIAL tel:+1 512 555 0199"));
        screen = device.run("tap Austin TX");
        assertTrue(screen, screen.contains("intent: android.intent.action.VIEW geo:0,0?q=Austin%20TX"));

        device.run("tap Assets");
        // Two scrolls are needed; the assertion on the screen from the second one checks that an
        // item of the next page appeared.
        device.run("scroll user_assets_list");
        screen = device.run("scroll user_assets_list");
        assertTrue("second page: " + screen, screen.contains("\"Tool Sheet 01\""));
    }
}
