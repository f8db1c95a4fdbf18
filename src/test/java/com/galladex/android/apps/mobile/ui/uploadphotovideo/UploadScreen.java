/*
 * Steps the upload tests call in order. openPhotoStep brings a reset, activated app to the photo
 * step, and choosePhoto writes a real PNG and returns it through the gallery. Once the test has
 * finished the upload, waitForProcessing polls until an outcome shows.
 */
package com.galladex.android.apps.mobile.ui.uploadphotovideo;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.ui.main.ActivatedUser;

import java.io.File;
import java.io.FileOutputStream;

import stubs.console.Device;

/**
 * The upload screen as the upload tests reach it: user 1003 (NW9Z, with a passcode) is in
 * Northwind's "Product Sheets", which allows publishing; CT7Q's tenant has no such library.
 */
final class UploadScreen {

    private UploadScreen() {
    }

    /**
     * Resets the app (the tests of a class share its database), activates, opens "Upload Photo or
     * Video" from the drawer and goes past "Product Sheets".
     */
    static Device openPhotoStep() throws Exception {
        SavoApplication.getInstance().ResetApp();
        Device device = ActivatedUser.launchWithPasscode("NW9Z", "4826");
        device.run("menu home");
        device.run("scroll main_drawer_list");
        device.run("tap Upload Photo or Video");
        device.run("tap button_library");
        device.run("tap library_spinner");
        device.run("tap Product Sheets");
        device.run("tap button_next");
        return device;
    }

    /** Chooses harbour.png, made in the folder, from the gallery, allowing the app to read it. */
    static void choosePhoto(Device device, File folder) throws Exception {
        File photo = new File(folder, "harbour.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 64 by 48 pixel image, so the file decodes as a real picture; PNG is lossless, so
            // the quality of 100 has no effect.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        device.run("tap button_pick_from_videos");
        // Once the app is allowed to read, it has to open the gallery for images only.
        assertTrue(device.run("allow").contains("intent: android.intent.action.GET_CONTENT type=image/*"));
        // Handing back the path must fill the title with the file's name, which a test may then
        // change.
        assertTrue(device.run("result " + photo.getPath()).contains("[edit_text_title] field \"harbour.png\""));
    }

    /** Lets the 5 second status polls run until the upload is reported processed. */
    static String waitForProcessing(Device device) throws Exception {
        String screen = device.run("screen");
        // At most six waits of 5 seconds, 30 seconds in all after the first look. The loop stops
        // at the first notification or open-document button, and the last screen is returned
        // either way, so the caller's assertion shows what was there.
        for (int i = 0; i < 6 && !screen.contains("notification: ") && !screen.contains("[button_open_document]"); i++) {
            screen = device.run("wait 5");
        }
        return screen;
    }
}
