/*
 * Drives one upload through the device console: the photo step is opened, a generated PNG is
 * picked, its title is cleared and the upload is finished, then the app restarts before the upload
 * ends, and both the notification and the server's record for user 1003 are checked.
 */
package com.galladex.android.apps.mobile.ui.uploadphotovideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubs.console.Device;
import stubs.server.SharedServer;

/**
 * The app sends an emptied title as it is (the server then names the document after its file),
 * and an upload that ends after its screen is gone is told by a notification.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadRulesTest {

    /**
     * A fresh folder for each test, deleted afterwards, so harbour.png is written anew on every
     * run.
     */
    @Rule
    public TemporaryFolder gallery = new TemporaryFolder();

    @Test
    public void anUntitledUploadLeftBehindIsStoredUnderItsFileNameAndNotified() throws Exception {
        Device device = UploadScreen.openPhotoStep();
        UploadScreen.choosePhoto(device, gallery.getRoot());
        device.run("tap button_edit");
        device.run("type edit_text_title ");
        device.run("tap button_edit");
        device.run("tap buttonDone");
        // The restart comes right after Done, so the upload has to finish with its screen already
        // gone.
        device.run("restart");

        String screen = UploadScreen.waitForProcessing(device);
        // The text after the dash is empty, as is the title that was sent.
        assertTrue(screen, screen.contains("notification: Upload complete - \n"));
        List<JsonObject> uploads = SharedServer.ensureStarted().getStore().where("documents", "_owner", 1003);
        // The user's last stored document is taken to be this upload.
        JsonObject upload = uploads.get(uploads.size() - 1);
        assertEquals("harbour.png", upload.get("Title").getAsString());
        assertEquals(11, upload.get("_library").getAsInt());
    }
}
