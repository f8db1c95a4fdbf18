/*
 * Checks stepping between a kit's documents on a tablet-sized screen set by the sw800dp
 * qualifiers. KitUser builds a two-document kit, and back returns to the main screen. The kit is
 * then opened, and the first document is checked by the subtitle and its position. Full screen is
 * toggled around each Next or Previous tap.
 */
package com.galladex.android.apps.mobile.kit;

import static org.junit.Assert.assertTrue;

import com.galladex.android.apps.mobile.ui.main.ActivatedUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.console.Device;

/**
 * On a tablet a kit shows its documents beside their list (its PDF in the PDF viewer); in full
 * screen the previous and next buttons step from one document of the kit to the other.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w800dp-h1280dp")
public class KitSteppingTabletTest {

    @Test
    public void fullScreenStepsThroughTheKitsDocuments() throws Exception {
        Device device = ActivatedUser.launch();
        KitUser.makeKitOfTwoDocuments(device, "Plant visit");
        device.run("back");

        device.run("tap Plant visit");
        String screen = device.run("tap Drill Catalog");
        // "1 of 2" shows that the kit holds both documents and that Drill Catalog is the first.
        assertTrue(screen, screen.contains("[text_view_action_bar_sub_title] \"Drill Catalog\"") && screen.contains("\"1 of 2\""));
        screen = device.run("tap Full screen");
        assertTrue(screen, screen.contains("button \"(Previous item)\"") && screen.contains("button \"(Next item)\""));

        device.run("tap Next item");
        // This second Full screen tap toggles back out of full screen, so the action bar subtitle
        // can show which document was stepped to.
        device.run("tap Full screen");
        screen = device.run("screen");
        assertTrue(screen, screen.contains("[text_view_action_bar_sub_title] \"Saw Blade Chart\""));

        device.run("tap Full screen");
        device.run("tap Previous item");
        device.run("tap Full screen");
        screen = device.run("screen");
        assertTrue(screen, screen.contains("[text_view_action_bar_sub_title] \"Drill Catalog\""));
    }
}
