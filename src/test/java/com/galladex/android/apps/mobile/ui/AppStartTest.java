/*
 * Launches a fresh install and works the splash page's actions in turn. Contact opens a browser
 * intent. The demo with the network off only shows a toast and stays put. Activation with the
 * network on opens the passcode screen.
 */
package com.galladex.android.apps.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.console.Device;

/** A new install starts at the splash page, whose three actions do what they say. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void aNewInstallReachesTheSplashPageAndItsActionsWork() throws Exception {
        Device device = Device.launch();
        assertEquals(SplashPageActivity.class, device.top().getClass());

        assertTrue(device.run("tap contact_us").contains("intent: android.intent.action.VIEW http://www.vendor-site.example/mobile/contacts.php"));

        device.run("net off");
        // Only the presence of a toast is checked, not its text.
        assertTrue(device.run("tap try_app_button").contains("toast: "));
        assertEquals(SplashPageActivity.class, device.top().getClass());

        device.run("net on");
        device.run("tap activate_button");
        assertEquals(PinActivity.class, device.top().getClass());
    }
}
