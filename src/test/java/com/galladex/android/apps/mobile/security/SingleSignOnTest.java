package com.galladex.android.apps.mobile.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.ui.PinActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.console.Device;

/**
 * A single sign-on link opens the site's logon page in the app; the page the site redirects to
 * after sign-in carries the PIN, which activates the app.
 */
@RunWith(RobolectricTestRunner.class)
public class SingleSignOnTest {

    @Test
    public void theLogonPageResultActivates() throws Exception {
        Device device = Device.launch();
        String screen = device.run("open savo://www.platform.example/northwind/mobileview/logon");

        // No key is typed here, so reaching the create-passcode step shows the PIN came from the
        // redirected page.
        assertEquals(PinActivity.class, device.top().getClass());
        assertTrue(screen, screen.contains("[pin_screen_title] \"Create passcode\""));
        assertNotNull(SavoApplication.getInstance().getToken());
    }
}
