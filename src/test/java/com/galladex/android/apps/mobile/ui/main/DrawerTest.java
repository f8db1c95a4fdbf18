/*
 * One test walks every drawer entry. The first table pairs section names with the fragment class
 * that must fill the main section container: for each, it opens the drawer, taps the entry, and
 * checks that the drawer closed and the fragment class matches. It then taps a landing-page entry
 * and checks that the container is empty, with the pager on the second tab. The second table pairs
 * entries with the activity each starts above MainActivity. Each of those is closed with back, and
 * the landing page and its tab must survive.
 */
package com.galladex.android.apps.mobile.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.ui.SlidingOverlayActivity;
import com.galladex.android.apps.mobile.ui.SubscriptionsPhoneFragment;
import com.galladex.android.apps.mobile.ui.WhiteboardsFragment;
import com.galladex.android.apps.mobile.ui.createPost.CreatePostActivity;
import com.galladex.android.apps.mobile.ui.customized.CustomizedDocumentMasterDetailFragment;
import com.galladex.android.apps.mobile.ui.download.DownloadMasterDetailFragment;
import com.galladex.android.apps.mobile.ui.question.QuestionMasterDetailFragment;
import com.galladex.android.apps.mobile.ui.recentlyviewed.RecentlyViewedMasterDetailFragment;
import com.galladex.android.apps.mobile.ui.search.SearchActivity;
import com.galladex.android.apps.mobile.ui.uploadphotovideo.UploadMediaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.console.Device;

/**
 * Each drawer item opens its section in the main screen, or its own screen above it, and the
 * drawer closes behind the choice.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    @Test
    public void eachDrawerItemOpensItsScreen() throws Exception {
        Device device = ActivatedUser.launch();
        Object[][] sections = {
                {"Subscriptions", SubscriptionsPhoneFragment.class},
                {"Recently Viewed", RecentlyViewedMasterDetailFragment.class},
                {"Questions", QuestionMasterDetailFragment.class},
                {"Downloads", DownloadMasterDetailFragment.class},
                {"Customized Documents", CustomizedDocumentMasterDetailFragment.class},
                {"Whiteboards", WhiteboardsFragment.class}};
        for (Object[] section : sections) {
            // "menu home" opens the drawer, and the list must be in the dump before an entry is
            // tapped.
            assertTrue(device.run("menu home").contains("[main_drawer_list]"));
            String screen = device.run("tap " + section[0]);
            // The drawer list missing from the dump shows that the drawer closed after the choice.
            assertFalse(screen, screen.contains("[main_drawer_list]"));
            // The class is compared exactly, so a subclass of the expected fragment would fail.
            assertEquals(section[1], ActivatedUser.section(device.top()).getClass());
        }

        // The landing page's entries bring it back, with the chosen tab in front.
        device.run("menu home");
        device.run("tap Recommended Kits");
        // An empty container means the landing page, and this entry must select the tab at index
        // 1.
        assertEquals(null, ActivatedUser.section(device.top()));
        assertEquals(1, ((ViewPager) device.top().findViewById(R.id.main_landing_pager)).getCurrentItem());

        Object[][] screens = {
                {"Search", SearchActivity.class},
                {"Create Post", CreatePostActivity.class},
                {"Upload Photo or Video", UploadMediaActivity.class},
                {"App Info", SlidingOverlayActivity.class}};
        for (Object[] screen : screens) {
            device.run("menu home");
            // The list is scrolled first so that these lower entries can be tapped.
            device.run("scroll main_drawer_list");
            device.run("tap " + screen[0]);
            assertEquals(screen[1], device.top().getClass());
            // Back must return to MainActivity each time, so the next drawer open starts from it.
            device.run("back");
            assertEquals(MainActivity.class, device.top().getClass());
        }
        // The landing page stays beneath the screens of their own.
        assertEquals(null, ActivatedUser.section(device.top()));
        // Tab 1, chosen earlier, must still be current after the four screens were opened and
        // closed.
        assertEquals(1, ((ViewPager) device.top().findViewById(R.id.main_landing_pager)).getCurrentItem());
    }
}
