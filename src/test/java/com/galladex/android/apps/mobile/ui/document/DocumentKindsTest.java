/*
 * Opens documents 1, 3, 4, 6 and 7 for DocumentScreen.northwindUser on the default phone
 * configuration, going back between them. For each document, preview finds the preview tab of the
 * expected class inside the phone detail fragment. The page and picture previews must have an
 * image loaded, while video and audio are checked by the streamed source the screen text reports.
 */
package com.galladex.android.apps.mobile.ui.document;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.ui.document.phone.DocumentDetailPhoneFragment;
import com.galladex.android.apps.mobile.ui.document.phone.DocumentPreviewFragment;
import com.galladex.android.apps.mobile.ui.document.phone.MultimediaPreviewFragment;
import com.galladex.android.apps.mobile.ui.document.phone.PdfPreviewFragment;
import com.galladex.android.apps.mobile.ui.document.phone.PreviewImageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.console.Device;

/**
 * On a phone each kind of document opens in the detail with its tabs, the preview tab showing it
 * its own way: PDF and Office files as page previews, a picture as itself, audio and video in the
 * player, streamed from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentKindsTest {

    @Test
    public void eachKindOfDocumentShowsItsPreview() throws Exception {
        Device device = DocumentScreen.northwindUser();

        String screen = DocumentScreen.open(device, 1);
        assertTrue(screen, screen.contains("[asset_title] \"Stent Family Overview\"") && screen.contains("button \"Comments\""));
        assertPreviewImage(device, preview(device, PdfPreviewFragment.class));

        device.run("back");
        screen = DocumentScreen.open(device, 3);
        assertTrue(screen, screen.contains("[asset_title] \"Pricing Guide 2024\"") && screen.contains("\"1 of 2\""));
        assertPreviewImage(device, preview(device, DocumentPreviewFragment.class));

        device.run("back");
        DocumentScreen.open(device, 4);
        assertPreviewImage(device, preview(device, PreviewImageFragment.class));

        device.run("back");
        screen = DocumentScreen.open(device, 6);
        // The multimedia preview has no image to check, so its return value goes unused and the
        // call only asserts the tab exists.
        preview(device, MultimediaPreviewFragment.class);
        assertTrue(screen, screen.contains("[source: https://api.docs-service.example/2.0/documents/6/media/1024H.mp4]"));

        device.run("back");
        screen = DocumentScreen.open(device, 7);
        preview(device, MultimediaPreviewFragment.class);
        // Audio is checked the same way as video, with its own streamed mp3 URL as the source.
        assertTrue(screen, screen.contains("[source: https://api.docs-service.example/2.0/documents/7/media/audio.mp3]"));
    }

    /** The preview tab of the phone detail, of the given class. */
    private static Fragment preview(Device device, Class<? extends Fragment> type) {
        // The detail must be DocumentDetailPhoneFragment. String.valueOf prints the actual detail,
        // including "null", so a wrong layout shows in the failure message.
        Fragment detail = DocumentScreen.detail(device);
        assertTrue(String.valueOf(detail), detail instanceof DocumentDetailPhoneFragment);
        // Child fragments are searched in order and the first of the wanted class is returned;
        // isInstance also accepts subclasses.
        for (Fragment tab : detail.getChildFragmentManager().getFragments()) {
            if (type.isInstance(tab)) {
                return tab;
            }
        }
        // Reaching this line means no tab matched, and the error lists the child fragments that
        // were found.
        throw new AssertionError("no " + type.getSimpleName() + " in " + detail.getChildFragmentManager().getFragments());
    }

    private static void assertPreviewImage(Device device, Fragment preview) {
        // getView is used directly, so the tab's view must already exist; a missing drawable means
        // the preview image never loaded.
        ImageView image = (ImageView) preview.getView().findViewById(R.id.previewImage);
        assertNotNull(image.getDrawable());
    }
}
