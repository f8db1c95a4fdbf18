package com.galladex.android.apps.mobile.browse;

import static org.junit.Assert.assertEquals;

import com.galladex.android.apps.mobile.ui.main.MainActivity;

import stubs.console.Device;

/**
 * User 1002 (PIN CT7Q, tenant 2 "Contoso Tools", whose site asks for no passcode) activated from
 * the splash page, as the browsing tests start, and the drawer that opens the sections.
 */
final class BrowsingUser {

    private BrowsingUser() {
    }

    /** Activates with the PIN from the splash page; the user lands on the main screen. */
    static Device launch() throws Exception {
        Device device = Device.launch();
        device.run("tap activate_button");
        device.run("type pins_edit_text CT7Q");
        for (int i = 0; i < 10 && !(device.top() instanceof MainActivity); i++) {
            device.run("wait 1");
        }
        assertEquals(MainActivity.class, device.top().getClass());
        return device;
    }

    /** Opens the drawer and taps an entry, scrolling the drawer when the entry is below its end. */
    static String drawer(Device device, String entry) throws Exception {
        device.run("menu home");
        try {
            return device.run("tap " + entry);
        } catch (IllegalArgumentException notShown) {
            device.run("scroll main_drawer_list");
            return device.run("tap " + entry);
        }
    }
}
