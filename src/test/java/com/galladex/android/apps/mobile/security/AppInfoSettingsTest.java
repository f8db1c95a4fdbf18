/*
 * Changes the passcode and the session timeout from App Info for a user activated with a passcode.
 * The new code is typed twice on the PIN screen. After the second entry, App Info is back on top
 * and the application holds getHash of the new code. The timeout picked on screen is then checked
 * both in App Info and in SavoPreferences.
 */
package com.galladex.android.apps.mobile.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.core.SavoPreferences;
import com.galladex.android.apps.mobile.database.facade.SavoDAODatabaseHelper;
import com.galladex.android.apps.mobile.ui.SlidingOverlayActivity;
import com.galladex.android.apps.mobile.ui.main.ActivatedUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.console.Device;

/**
 * From App Info the user changes the passcode (entered, then confirmed) and picks a session
 * timeout, which App Info shows and the app keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class AppInfoSettingsTest {

    @Test
    public void thePasscodeIsChangedAndTheSessionTimeoutKept() throws Exception {
        Device device = ActivatedUser.launchWithPasscode("NW4K", "2580");
        device.run("menu home");
        device.run("scroll main_drawer_list");
        device.run("tap App Info");

        assertTrue(device.run("tap Change passcode").contains("[pin_screen_title] \"Change passcode\""));
        // The first entry only moves on to the confirm screen. The second entry completes the
        // change.
        assertTrue(device.run("type pins_edit_text 1357").contains("[pin_screen_title] \"Confirm passcode\""));
        device.run("type pins_edit_text 1357");
        assertEquals(SlidingOverlayActivity.class, device.top().getClass());
        // The values are compared as hashes, so the application's stored passcode must equal
        // SavoDAODatabaseHelper.getHash of the typed digits.
        assertEquals(SavoDAODatabaseHelper.getHash("1357"), SavoApplication.getInstance().getPasscode());

        device.run("tap Session timeout");
        device.run("tap 10 minutes");
        assertTrue(device.run("tap session_timeout_back_button").contains("[session_timeout_value] \"10 minutes\""));
        // The option is kept as a number of minutes: 10 for "10 minutes".
        assertEquals(10, new SavoPreferences(device.top()).getSessionTimeoutOption());
    }
}
