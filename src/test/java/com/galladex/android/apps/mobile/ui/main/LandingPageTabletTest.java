/*
 * Runs the landing page under a tablet-sized configuration qualifier and checks that the quick
 * start and recommended kit sections lie in one row. It then taps the quick start header twice and
 * checks that the section collapses and is restored. Collapse is read in two places: the
 * LinearLayout weight of each section's container, and the alpha of the view switcher inside the
 * section's LandingPageItemFragment, which is found by its fragment tag.
 */
package com.galladex.android.apps.mobile.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.ui.LandingPageItemFragment;
import com.galladex.android.apps.mobile.ui.helper.FragmentConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.console.Device;

/**
 * On a tablet the landing page shows its sections side by side; a tap on a section's header
 * narrows and dims it, and a second tap widens it again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w800dp-h1280dp")
public class LandingPageTabletTest {

    @Test
    public void theSectionsStandSideBySideAndCollapseFromTheirHeaders() throws Exception {
        Device device = ActivatedUser.launch();
        String screen = device.run("screen");
        assertTrue(screen, screen.contains("\"2 quick start items\"") && screen.contains("\"Field service guide\""));
        assertTrue(screen, screen.contains("\"1 recommended kit\"") && screen.contains("\"Site Visit Kit\""));
        ImageView kitImage = (ImageView) device.top().findViewById(R.id.imageViewKitImage);
        assertNotNull(kitImage.getDrawable());

        View quickStart = device.top().findViewById(R.id.main_landing_quick_start_container);
        View kits = device.top().findViewById(R.id.main_landing_recommended_kits_container);
        // Equal tops, with the quick start's right edge at or before the kits' left edge, mean the
        // two containers share a row without overlapping.
        assertEquals(quickStart.getTop(), kits.getTop());
        assertTrue(quickStart.getRight() <= kits.getLeft());

        device.run("tap " + "2 quick start items");
        // After the first tap the tapped section's weight falls below the other's, and its content
        // is drawn at half opacity.
        assertTrue(weight(quickStart) < weight(kits));
        assertEquals(0.5f, section(device, FragmentConstants.TAG_QUICKSTART_ITEMS).findViewById(R.id.view_switcher_landing_page).getAlpha(), 0.01f);

        device.run("tap " + "2 quick start items");
        // A second tap on the same header restores equal weights and full opacity. The 0.01
        // tolerance absorbs float rounding.
        assertEquals(weight(kits), weight(quickStart), 0.01f);
        assertEquals(1f, section(device, FragmentConstants.TAG_QUICKSTART_ITEMS).findViewById(R.id.view_switcher_landing_page).getAlpha(), 0.01f);
    }

    /**
     * Casts the container's layout params to LinearLayout.LayoutParams, so the container's parent
     * must be a LinearLayout or the cast throws ClassCastException.
     */
    private static float weight(View sectionContainer) {
        return ((LinearLayout.LayoutParams) sectionContainer.getLayoutParams()).weight;
    }

    /**
     * Looks the fragment up by tag in the top activity's support fragment manager. An unknown tag
     * returns null, and getView on it then throws NullPointerException.
     */
    private static View section(Device device, String tag) {
        return ((LandingPageItemFragment) ((FragmentActivity) device.top()).getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }
}
