/*
 * Runs on an 800dp-wide configuration, so the app uses its tablet layout. The first test opens
 * comments and info from the menu as a SlidingOverlayActivity above the document and adds a
 * comment. It then toggles full screen twice, checking that the title and page counter disappear
 * and return. The second test checks that back first leaves full screen while keeping the page
 * reached by the swipe, and that only a second back closes the document.
 */
package com.galladex.android.apps.mobile.ui.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.ui.AuxiliaryFullScreenActivity;
import com.galladex.android.apps.mobile.ui.SlidingOverlayActivity;
import com.galladex.android.apps.mobile.ui.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.console.Device;

/**
 * On a tablet the comments and the info of a document slide in from its menu, and the viewer's
 * full screen button hides everything but the document and brings it back, as back does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w800dp-h1280dp")
public class TabletPanelsTest {

    /** Each test activates the user afresh. */
    @Before
    public void resetApp() {
        SavoApplication.getInstance().ResetApp();
    }

    @Test
    public void commentsAndInfoSlideInAndTheViewerGoesFullScreen() throws Exception {
        Device device = DocumentScreen.contosoUser();
        DocumentScreen.open(device, 21);

        String screen = device.run("menu Comments");
        assertEquals(SlidingOverlayActivity.class, device.top().getClass());
        // Document 21 starts with one comment, so adding one raises the count to 2.
        assertTrue(screen, screen.contains("[title_text] \"Comments (1)\""));
        device.run("type add_comment_edit_text Checked the stock.");
        screen = device.run("tap add_comment_button");
        assertTrue(screen, screen.contains("[title_text] \"Comments (2)\"") && screen.contains("\"Checked the stock.\""));

        device.run("back");
        // On the tablet, info and tags share one panel, so both appear in the same dump.
        screen = device.run("menu Info");
        assertTrue(screen, screen.contains("[fieldValueText] \"Catalog\"") && screen.contains("[tag_name_text] \"Drills\""));

        device.run("back");
        // Back dismisses the overlay and leaves the detail host on top.
        assertEquals(AuxiliaryFullScreenActivity.class, device.top().getClass());
        screen = device.run("tap Full screen");
        // Both the title and the page counter must be gone in full screen.
        assertTrue(screen, !screen.contains("[title_text_view]") && !screen.contains("[currentPageText]"));
        // A second tap on the same button must bring them back, with the page counter still on the
        // first page.
        screen = device.run("tap Full screen");
        assertTrue(screen, screen.contains("[title_text_view] \"Drill Catalog\"") && screen.contains("[currentPageText] \"1 of 2\""));
    }

    @Test
    public void backLeavesFullScreenThenClosesTheDocument() throws Exception {
        Device device = DocumentScreen.contosoUser();
        DocumentScreen.open(device, 21);
        // Swiping to page 2 first shows that leaving full screen keeps the current page.
        device.run("swipe left");
        device.run("tap Full screen");

        String screen = device.run("back");
        assertTrue(screen, screen.contains("[title_text_view] \"Drill Catalog\"") && screen.contains("[currentPageText] \"2 of 2\""));
        // Only this second back closes the detail host itself.
        device.run("back");
        assertEquals(MainActivity.class, device.top().getClass());
    }
}
