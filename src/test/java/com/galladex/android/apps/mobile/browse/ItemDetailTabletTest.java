/*
 * Runs under a tablet screen configuration and opens two item links. For each it checks which
 * fragment the full screen host put in its container and what text was rendered. The detail helper
 * first asserts that the top activity is the item host, then reads the fragment from the support
 * fragment manager.
 */
package com.galladex.android.apps.mobile.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.ui.AuxiliaryFullScreenActivity;
import com.galladex.android.apps.mobile.ui.custompage.CustomPageDetailFragment;
import com.galladex.android.apps.mobile.ui.main.ActivatedUser;
import com.galladex.android.apps.mobile.ui.post.PostDetailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.console.Device;

/**
 * On a tablet the full screen item host shows a custom page in a web view of its own page and a
 * post with its preview beside the comments, info and tags.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w800dp-h1280dp")
public class ItemDetailTabletTest {

    @Test
    public void aCustomPageAndAPostOpenInTheirTabletDetails() throws Exception {
        Device device = ActivatedUser.launch();

        String screen = device.run("open savo://www.mobile-portal.example/CustomPage/View.aspx?id=53");
        assertEquals(CustomPageDetailFragment.class, detail(device));
        // The dump's web line shows the address the web view loaded, which here is the custom
        // page's own address on the portal host.
        assertTrue(screen, screen.contains("[title_text_view] \"Contoso Service Portal\"")
                && screen.contains("web https://www.mobile-portal.example/CustomPage/View.aspx?id=53"));
        device.run("back");

        screen = device.run("open savo://www.platform.example/contoso/Post/Index/43");
        assertEquals(PostDetailFragment.class, detail(device));
        // Title, body, library field and tag all appear in one dump, so the preview and the side
        // panels are on screen together.
        assertTrue(screen, screen.contains("[title_text_view] \"Shop tips\"") && screen.contains("\"Store blades dry.\"")
                && screen.contains("[fieldValueText] \"Catalog\"") && screen.contains("[tag_name_text] \"Drills\""));
    }

    private static Class<?> detail(Device device) {
        assertEquals(AuxiliaryFullScreenActivity.class, device.top().getClass());
        // If the container is empty, findFragmentById gives null, and getClass then fails with a
        // NullPointerException rather than an assertion message.
        return ((FragmentActivity) device.top()).getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass();
    }
}
