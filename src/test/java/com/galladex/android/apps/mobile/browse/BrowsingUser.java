/*
 * Helper the browsing tests use to reach a section through the main drawer.
 */
package com.galladex.android.apps.mobile.browse;

import com.galladex.android.apps.mobile.ui.main.ActivatedUser;

import stubs.console.Device;

/**
 * User 1002 (PIN CT7Q, tenant 2 "Contoso Tools", whose site asks for no passcode) activated from
 * the splash page, as the browsing tests start, and the drawer that opens the sections.
 */
final class BrowsingUser {

    private BrowsingUser() {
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
