/*
 * Activates a fresh install with key NW4K, whose site requires a session passcode, then walks the
 * create and confirm steps of the passcode screen. It checks the state at each step. After
 * activation a token and the site flag are present; while the two entries differ no passcode is
 * stored; once they match, only the hash of the confirmed entry is stored.
 */
package com.galladex.android.apps.mobile.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.database.facade.SavoDAODatabaseHelper;
import com.galladex.android.apps.mobile.ui.PinActivity;
import com.galladex.android.apps.mobile.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.console.Device;

/**
 * A site with a session passcode has the user create one after activation: the confirm step
 * shows its strength, a different second entry is refused, the same one is saved (hashed).
 */
@RunWith(RobolectricTestRunner.class)
public class PasscodeCreationTest {

    @Test
    public void activationLeadsToCreatingAndConfirmingAPasscode() throws Exception {
        Device device = Device.launch();
        device.run("tap activate_button");
        assertTrue(device.run("type pins_edit_text NW4K").contains("[pin_screen_title] \"Create passcode\""));
        SavoApplication app = SavoApplication.getInstance();
        assertNotNull(app.getToken());
        assertTrue(app.getDaoDataProvider().ReadUserDetails().Tenant.MobileSessionPin);
        // Activation alone stores no passcode; it appears only after a matching confirmation.
        assertNull(app.getPasscode());

        // The first entry moves on to the confirm step, which rates the entry just given; 1111 is
        // rated weak.
        assertTrue(device.run("type pins_edit_text 1111").contains("[passcode_strength_message] \"Weak passcode\""));
        String screen = device.run("type pins_edit_text 1112");
        assertTrue(screen, screen.contains("toast: The passcodes do not match."));
        // A mismatch keeps the user on the passcode screen and still stores nothing.
        assertEquals(PinActivity.class, device.top().getClass());
        assertNull(app.getPasscode());

        // A single further 1111 finishes creation, so the first entry survives the mismatch and
        // only the confirmation is retried.
        device.run("type pins_edit_text 1111");
        assertEquals(MainActivity.class, device.top().getClass());
        // The stored value equals SavoDAODatabaseHelper.getHash of the entry, so getPasscode
        // returns the hash, not the digits typed.
        assertEquals(SavoDAODatabaseHelper.getHash("1111"), app.getPasscode());
    }
}
