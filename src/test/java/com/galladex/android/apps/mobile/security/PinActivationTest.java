/*
 * Activates a fresh install twice over the same passcode screen: first with key ZZZZ, which is
 * refused, then with CT7Q, which is accepted. Typing four characters is enough to trigger
 * activation, with no submit tap. After the refusal the field is empty and no token is held. After
 * acceptance the token is set and the stored user and site details are present, with the main
 * screen on top because that site asks for no passcode.
 */
package com.galladex.android.apps.mobile.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.model.User;
import com.galladex.android.apps.mobile.ui.PinActivity;
import com.galladex.android.apps.mobile.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.console.Device;

/**
 * The emailed key activates on its fourth character: a wrong key is refused with the invalid-key
 * message and an empty field; a right one saves the token, fetches the user and the site, and a
 * site without a session passcode goes straight to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PinActivationTest {

    @Test
    public void aWrongKeyIsRefusedAndTheRightOneActivates() throws Exception {
        Device device = Device.launch();
        device.run("tap activate_button");

        String screen = device.run("type pins_edit_text ZZZZ");
        assertTrue(screen, screen.contains("toast: That activation key is not valid."));
        assertEquals(PinActivity.class, device.top().getClass());
        // The field is emptied, so the next key is typed from scratch rather than appended to
        // ZZZZ.
        assertEquals("", ((EditText) device.top().findViewById(R.id.pins_edit_text)).getText().toString());
        assertNull(SavoApplication.getInstance().getToken());

        device.run("type pins_edit_text CT7Q");
        assertEquals(MainActivity.class, device.top().getClass());
        assertNotNull(SavoApplication.getInstance().getToken());
        User user = SavoApplication.getInstance().getDaoDataProvider().ReadUserDetails();
        // User 1002 and the site name are read back from the local store, showing the user and the
        // site were fetched and saved.
        assertEquals(1002, user.Id);
        assertEquals("Contoso Tools", user.Tenant.Name);
    }
}
