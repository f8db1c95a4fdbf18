/*
 * Taps the splash page's demo button on a fresh install and checks the failure path. The demo
 * screen stays on top with its error title, no token is held, and the demo status preference stays
 * false. Going back shows the splash page, so the demo screen was opened over it rather than
 * replacing it.
 */
package com.galladex.android.apps.mobile.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.core.SavoPreferences;
import com.galladex.android.apps.mobile.ui.SplashPageActivity;
import com.galladex.android.apps.mobile.ui.TryAppDemoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.console.Device;

/**
 * The demo's built-in credentials (Savo.SAVO_DEMO_TOKEN_JSON as it stands) are not the JSON reply
 * the activation reads, so no token comes of them: the demo shows its error and the app stays
 * unactivated, with the splash page behind.
 */
@RunWith(RobolectricTestRunner.class)
public class TryDemoTest {

    @Test
    public void theDemoEndsInItsErrorAndLeavesTheAppUnactivated() throws Exception {
        Device device = Device.launch();
        String screen = device.run("tap try_app_button");

        assertEquals(TryAppDemoActivity.class, device.top().getClass());
        assertTrue(screen, screen.contains("[textViewMessageTitle] \"Something went wrong\""));
        assertNull(SavoApplication.getInstance().getToken());
        // getDemoStatus stays false, so the failed demo left no flag set.
        assertFalse(new SavoPreferences(device.top()).getDemoStatus());

        device.run("back");
        assertEquals(SplashPageActivity.class, device.top().getClass());
    }
}
