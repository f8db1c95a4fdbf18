/*
 * Drives an activated, passcode-protected app through idle time. It checks that the passcode
 * screen covers the main screen only once the timeout has passed, and that the right passcode
 * brings back the very same main activity instance.
 */
package com.galladex.android.apps.mobile.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galladex.android.apps.mobile.ui.PinActivity;
import com.galladex.android.apps.mobile.ui.main.ActivatedUser;
import com.galladex.android.apps.mobile.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.console.Device;

/**
 * Left alone for the session timeout (30 minutes unless chosen otherwise), the app locks; the
 * passcode returns to the screen that was open.
 */
@RunWith(RobolectricTestRunner.class)
public class IdleLockTest {

    @Test
    public void theAppLocksAfterTheTimeoutAndThePasscodeReturnsToTheScreen() throws Exception {
        Device device = ActivatedUser.launchWithPasscode("NW4K", "2580");
        Activity main = device.top();
        assertEquals(MainActivity.class, main.getClass());

        // The two waits total 1700 + 100 = 1800, which is 30 minutes if the wait counts seconds.
        // The first stays under the timeout, so the same main activity must still be on top.
        device.run("wait 1700");
        assertSame(main, device.top());
        assertTrue(device.run("wait 100").contains("[pin_screen_title] \"Log in\""));
        assertEquals(PinActivity.class, device.top().getClass());

        // assertSame, not a class check: unlocking must return to the existing activity rather
        // than start a new main screen.
        device.run("type pins_edit_text 2580");
        assertSame(main, device.top());
    }
}
