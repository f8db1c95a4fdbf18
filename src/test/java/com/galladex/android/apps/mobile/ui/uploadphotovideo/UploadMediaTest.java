/*
 * Chooses a photo from a temporary gallery folder through UploadScreen, gives it a title and waits
 * for server processing. It then opens the result, which must be AuxiliaryFullScreenActivity
 * showing that title.
 */
package com.galladex.android.apps.mobile.ui.uploadphotovideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galladex.android.apps.mobile.ui.AuxiliaryFullScreenActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.console.Device;

/** A photo uploaded to a library with a title is processed on the server and then opens. */
@RunWith(RobolectricTestRunner.class)
public class UploadMediaTest {

    /**
     * JUnit creates this folder before each test and deletes it afterwards, so the chosen photo
     * file does not outlive the test.
     */
    @Rule
    public TemporaryFolder gallery = new TemporaryFolder();

    @Test
    public void aPhotoUploadedToALibraryIsProcessedAndOpens() throws Exception {
        Device device = UploadScreen.openPhotoStep();
        UploadScreen.choosePhoto(device, gallery.getRoot());
        // The title is typed between two taps on the edit button, and it later shows on the opened
        // document, so the second tap keeps the typed title.
        device.run("tap button_edit");
        device.run("type edit_text_title Harbour at dawn");
        device.run("tap button_edit");

        assertTrue(device.run("tap buttonDone").contains("Uploading and processing your file"));
        // UploadScreen's helper waits for processing and returns the screen, which must report
        // completion before the document can be opened.
        String screen = UploadScreen.waitForProcessing(device);
        assertTrue(screen, screen.contains("Your file is uploaded and processed."));

        screen = device.run("tap button_open_document");
        assertEquals(AuxiliaryFullScreenActivity.class, device.top().getClass());
        assertTrue(screen, screen.contains("[asset_title] \"Harbour at dawn\""));
    }
}
