/*
 * Reaches a presentation from the main screen through the tag view instead of a link. It swipes
 * once and checks that the pager moved to the second slide and that the slide's image loaded.
 * pageUrl finds that slide by the preview URL stored as each child's tag, because a ViewPager's
 * child order need not follow page order.
 */
package com.galladex.android.apps.mobile.ui.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.galladex.android.apps.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.console.Device;

/** A presentation opened from the tag view pages through its slide previews with a swipe. */
@RunWith(RobolectricTestRunner.class)
public class PreviewsTest {

    @Test
    public void aSwipeShowsTheNextSlidePreview() throws Exception {
        Device device = DocumentScreen.northwindUser();
        device.run("tap Cardiology");
        String screen = device.run("tap Cardiology Sales Deck");
        assertTrue(screen, screen.contains("[asset_title] \"Cardiology Sales Deck\""));
        // Slides are counted from 1 on screen while getCurrentItem is zero-based, so "2 of 4"
        // pairs with item 1.
        assertTrue(screen, screen.contains("\"1 of 4\""));

        screen = device.run("swipe left previewImage");
        assertTrue(screen, screen.contains("\"2 of 4\""));
        ViewPager pager = (ViewPager) device.top().findViewById(R.id.documentPreviewPager);
        assertEquals(1, pager.getCurrentItem());
        // The second slide shows the server's preview of page 2 (preview id 202).
        View slide = pager.findViewWithTag(pageUrl(pager, "id=202&"));
        assertNotNull(slide);
        assertNotNull(((ImageView) slide.findViewById(R.id.previewImage)).getDrawable());
    }

    /** The tag (the preview URL) of the pager's page whose URL holds the text. */
    private static Object pageUrl(ViewPager pager, String text) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            Object tag = pager.getChildAt(i).getTag();
            if (tag != null && tag.toString().contains(text)) {
                return tag;
            }
        }
        // When no child matches, this text matches no tag, so findViewWithTag returns null and the
        // assertNotNull fails.
        return "no page with " + text;
    }
}
