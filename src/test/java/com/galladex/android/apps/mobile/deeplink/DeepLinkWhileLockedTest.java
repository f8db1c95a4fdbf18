/*
 * Activates a passcode site, restarts the app so it is locked, then opens links with the Device's
 * open command and checks which activity is on top. The first link must show the PIN screen and
 * open only after the passcode is typed; later links open without it.
 */
package com.galladex.android.apps.mobile.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galladex.android.apps.mobile.ui.SlidingOverlayActivity;
import com.galladex.android.apps.mobile.ui.main.ActivatedUser;
import com.galladex.android.apps.mobile.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.console.Device;

/**
 * User 1001 (PIN NW4K, a passcode site): after a restart a link waits for the passcode, then
 * opens over the main screen, started beneath it; once unlocked, links open straight away.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkWhileLockedTest {

    private static final String SITE = "savo://www.platform.example/northwind/";

    @Test
    public void aLinkWaitsForThePasscodeAndThenOpens() throws Exception {
        Device device = ActivatedUser.launchWithPasscode("NW4K", "5821");
        // The restart brings back the lock; without it the link would open at once and the PIN
        // screen would not appear.
        device.run("restart");

        String screen = device.run("open " + SITE + "Question/Create/102");
        assertTrue(screen, screen.contains("[pin_screen_title] \"Log in\""));
        screen = device.run("type pins_edit_text 5821");
        // Typing the full passcode unlocks the app, and the waiting link's screen is then on top
        // as a SlidingOverlayActivity.
        assertEquals(SlidingOverlayActivity.class, device.top().getClass());
        assertTrue(screen, screen.contains("\"Ask a question\"") && screen.contains("0: [text_view_topic_name] \"Orthopedics\""));
        device.run("back");
        // Back must land on MainActivity, so the main screen exists under the overlay.
        assertEquals(MainActivity.class, device.top().getClass());

        screen = device.run("open " + SITE + "Question/Index/61#leaveNewComment");
        assertEquals(SlidingOverlayActivity.class, device.top().getClass());
        assertTrue(screen, screen.contains("[text_view_question_action_title] \"What sizes does the stent family come in?\""));
        device.run("back");

        screen = device.run("open " + SITE + "Forum/Index");
        // A forum index link opens in the main screen itself rather than in an overlay.
        assertEquals(MainActivity.class, device.top().getClass());
        assertTrue(screen, screen.contains("\"Orthopedics (") && screen.contains("\"Questions I've asked ("));
    }
}
