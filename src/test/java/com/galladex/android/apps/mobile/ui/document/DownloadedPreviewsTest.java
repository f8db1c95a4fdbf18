/*
 * Downloads document 3 as the northwindUser, closes and reopens it, then swipes to the last page
 * and checks both preview pages in the pager. Each slide's tag must be a content URI of the app's
 * provider, and its image must hold a drawable. Together these show that the previews come from
 * the stored download.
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

/**
 * The previews of a downloaded document come from the device: its pages are the previews stored
 * with the download, which the app's provider serves decrypted.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadedPreviewsTest {

    @Test
    public void aDownloadedDocumentPagesThroughItsStoredPreviews() throws Exception {
        Device device = DocumentScreen.northwindUser();
        DocumentScreen.open(device, 3);
        DocumentScreen.download(device, 3);

        // The document is closed and reopened before its previews are checked.
        device.run("back");
        DocumentScreen.open(device, 3);
        String screen = device.run("swipe left previewImage");
        assertTrue(screen, screen.contains("\"2 of 2\""));

        ViewPager pager = (ViewPager) device.top().findViewById(R.id.documentPreviewPager);
        // Two children means both pages are laid out, so the loop below checks every stored
        // preview.
        assertEquals(2, pager.getChildCount());
        for (int i = 0; i < pager.getChildCount(); i++) {
            View slide = pager.getChildAt(i);
            assertTrue(String.valueOf(slide.getTag()), slide.getTag().toString().startsWith("content://com.galladex.android.apps.mobile.provider/"));
            assertNotNull(String.valueOf(slide.getTag()), ((ImageView) slide.findViewById(R.id.previewImage)).getDrawable());
        }
    }
}
