/*
 * Checks, through the console Device driving the launched app, that tapping a quick start item on
 * the main screen opens GuideViewActivity with the item's title, loads the guide page into its
 * WebView, and that the close button returns to MainActivity.
 */
package com.galladex.android.apps.mobile.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.ui.GuideViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.console.Device;

/** A quick start guide opens its page from the server in the guide view, which closes again. */
@RunWith(RobolectricTestRunner.class)
public class GuideViewTest {

    @Test
    public void aGuideItemOpensTheGuidePage() throws Exception {
        Device device = ActivatedUser.launch();
        String screen = device.run("tap Field service guide");
        assertEquals(GuideViewActivity.class, device.top().getClass());
        assertTrue(screen, screen.contains("[guideTitleText] \"Field service guide\""));
        // Robolectric's WebView shadow records the last URL it was given, so the test reads that
        // URL; startsWith lets query parameters follow the page path.
        String url = shadowOf((WebView) device.top().findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://www.platform.example/guides/4.html"));

        device.run("tap buttonClose");
        assertEquals(MainActivity.class, device.top().getClass());
    }
}
