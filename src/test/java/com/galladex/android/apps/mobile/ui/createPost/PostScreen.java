/*
 * Shared setup for the create-post tests. It launches user NW9Z with passcode 4826, reaches Create
 * Post through the drawer and picks the Product Sheets library, returning the device on that
 * screen.
 */
package com.galladex.android.apps.mobile.ui.createPost;

import static org.junit.Assert.assertTrue;

import com.galladex.android.apps.mobile.ui.main.ActivatedUser;

import stubs.console.Device;

/**
 * The create-post screen as its tests reach it: user 1003 (NW9Z, with a passcode) may publish to
 * Northwind's "Product Sheets"; CT7Q's tenant has no library that allows publishing.
 */
final class PostScreen {

    private PostScreen() {
    }

    /** Activates, opens "Create Post" from the drawer and chooses "Product Sheets". */
    static Device openForProductSheets() throws Exception {
        Device device = ActivatedUser.launchWithPasscode("NW9Z", "4826");
        device.run("menu home");
        device.run("scroll main_drawer_list");
        device.run("tap Create Post");
        // The library list must offer Product Sheets before it is tapped, so a missing library
        // fails the setup here rather than later in the test.
        assertTrue(device.run("tap spinner_library").contains("Product Sheets"));
        device.run("tap Product Sheets");
        return device;
    }
}
