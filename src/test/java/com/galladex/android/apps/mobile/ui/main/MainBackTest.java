/*
 * Drives the back key through three levels: a detail opened inside the Recently Viewed section,
 * the section itself, and the main activity. Each step is checked through the child back stack of
 * the fragment that ActivatedUser.section reports, and the last step through whether the activity
 * is finishing.
 */
package com.galladex.android.apps.mobile.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.galladex.android.apps.mobile.ui.recentlyviewed.RecentlyViewedMasterDetailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.console.Device;

/** Back leaves a detail inside a section first, then the section, and only then the app. */
@RunWith(RobolectricTestRunner.class)
public class MainBackTest {

    @Test
    public void backStepsOutOfASectionBeforeLeavingTheApp() throws Exception {
        Device device = ActivatedUser.launch();
        device.run("menu home");
        device.run("tap Recently Viewed");
        device.run("tap Tool Sheet 30");
        Fragment section = ActivatedUser.section(device.top());
        // Opening the item pushed one entry onto the section's child fragment manager, and back
        // pops that entry first.
        assertEquals(1, section.getChildFragmentManager().getBackStackEntryCount());

        device.run("back");
        assertEquals(0, section.getChildFragmentManager().getBackStackEntryCount());
        assertEquals(RecentlyViewedMasterDetailFragment.class, ActivatedUser.section(device.top()).getClass());

        String screen = device.run("back");
        assertTrue(screen, screen.contains("\"Field service guide\""));
        // With no section left, the main screen shows the landing page again.
        assertEquals(null, ActivatedUser.section(device.top()));
        Activity main = device.top();
        device.run("back");
        // Either state is accepted, because the activity may already be destroyed by the time back
        // has been handled.
        assertTrue(main.isFinishing() || main.isDestroyed());
    }
}
