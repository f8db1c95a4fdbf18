/*
 * Activates a user by hand, finds a flagged document through search and opens its info to check
 * the compliance flag. Activation types the site PIN and then the passcode twice, as the PIN
 * screen asks. The label's left drawable is checked through its Robolectric shadow, which records
 * the resource it was made from. That proves the blue flag icon was chosen, not just any icon.
 */
package com.galladex.android.apps.mobile.security;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;

import com.galladex.android.apps.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.console.Device;

/**
 * A flagged document's info shows the site's compliance flag: its label, its description and the
 * icon ComplianceFlags picks for the site's icon type (Blue for Northwind).
 */
@RunWith(RobolectricTestRunner.class)
public class ComplianceFlagTest {

    @Test
    public void aFlaggedDocumentShowsTheSitesComplianceFlag() throws Exception {
        Device device = Device.launch();
        device.run("tap activate_button");
        device.run("type pins_edit_text NW4K");
        device.run("type pins_edit_text 2580");
        // The passcode is entered a second time to confirm it.
        device.run("type pins_edit_text 2580");
        device.run("menu home");
        device.run("scroll main_drawer_list");
        device.run("tap Search");
        device.run("type searchText Trial");
        device.run("enter searchText");
        device.run("tap Trial Summary Q1");
        String screen = device.run("tap Info");

        assertTrue(screen, screen.contains("[flag_label] \"Under review\""));
        assertTrue(screen, screen.contains("[flag_description] \"Flagged assets are under review and may not be shared with customers.\""));
        TextView label = (TextView) device.top().findViewById(R.id.flag_label);
        // getCompoundDrawables returns left, top, right and bottom, so index 0 is the icon drawn
        // before the label.
        BitmapDrawable icon = (BitmapDrawable) label.getCompoundDrawables()[0];
        assertNotNull(icon);
        // getCreatedFromResId gives the resource id the drawable was loaded from, which must be
        // the blue compliance flag.
        assertTrue(shadowOf(icon).getCreatedFromResId() == R.drawable.icon_compliance_flag_blue);
    }
}
