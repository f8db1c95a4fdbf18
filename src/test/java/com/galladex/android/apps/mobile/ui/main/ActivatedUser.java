/*
 * Activation helpers shared by tests. Each helper launches the app, taps activate on the splash
 * page and types the PIN; for a site with a passcode it then types the passcode twice. Each then
 * waits for MainActivity. section reads the fragment in the main section container, so tests can
 * tell which drawer section is shown.
 */
package com.galladex.android.apps.mobile.ui.main;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.galladex.android.apps.mobile.R;

import stubs.console.Device;

/**
 * A user activated from the splash page, as the tests of the main screen and the screens beyond it
 * start: user 1002 (PIN CT7Q, tenant 2, whose site asks for no passcode), or one whose site asks
 * for a passcode.
 */
public final class ActivatedUser {

    private ActivatedUser() {
    }

    /** Activates with the PIN from the splash page; the user lands on the main screen. */
    public static Device launch() throws Exception {
        Device device = Device.launch();
        device.run("tap activate_button");
        // This PIN belongs to a site with no passcode, so no further prompt is answered.
        device.run("type pins_edit_text CT7Q");
        return onMainScreen(device);
    }

    /**
     * Activates a user whose site asks for a passcode, creating and confirming it; the user lands
     * on the main screen.
     */
    public static Device launchWithPasscode(String pin, String passcode) throws Exception {
        Device device = Device.launch();
        device.run("tap activate_button");
        device.run("type pins_edit_text " + pin);
        device.run("type pins_edit_text " + passcode);
        device.run("type pins_edit_text " + passcode);
        return onMainScreen(device);
    }

    private static Device onMainScreen(Device device) throws Exception {
        // Activation may finish late, so this polls up to 10 one-second waits for MainActivity;
        // after that the assert fails and names the class that is actually on top.
        for (int i = 0; i < 10 && !(device.top() instanceof MainActivity); i++) {
            device.run("wait 1");
        }
        assertEquals(MainActivity.class, device.top().getClass());
        return device;
    }

    /** The fragment of the section chosen in the drawer; null on the landing page. */
    static Fragment section(Activity mainActivity) {
        // Returns null while no section fragment fills the container, which tests use to recognise
        // the landing page.
        return ((FragmentActivity) mainActivity).getSupportFragmentManager().findFragmentById(R.id.main_section_container);
    }
}
