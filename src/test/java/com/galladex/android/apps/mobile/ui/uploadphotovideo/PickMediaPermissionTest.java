/*
 * Opens the photo step of the upload screen through UploadScreen and answers runtime permission
 * prompts with the console's allow and deny commands. It checks the permission requests and
 * intents that the console records in its screen text.
 */
package com.galladex.android.apps.mobile.ui.uploadphotovideo;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.console.Device;

/**
 * An allowed permission goes on with the pick or capture at once; once the gallery permission is
 * refused, the next tap explains why and offers the app settings.
 */
@RunWith(RobolectricTestRunner.class)
public class PickMediaPermissionTest {

    @Test
    public void anAllowedCameraPermissionOpensTheCameraAtOnce() throws Exception {
        Device device = UploadScreen.openPhotoStep();
        assertTrue(device.run("tap button_capture_photo_from_camera").contains("permission request: android.permission.CAMERA"));
        // Once the camera permission is allowed, the capture intent goes out with an output
        // content URI, so the photo is written to a provider-backed file.
        assertTrue(device.run("allow").contains("intent: android.media.action.IMAGE_CAPTURE output=content://"));
    }

    @Test
    public void aRefusedGalleryPermissionLeadsToTheAppSettings() throws Exception {
        Device device = UploadScreen.openPhotoStep();
        assertTrue(device.run("tap button_pick_from_videos").contains("permission request: android.permission.READ_EXTERNAL_STORAGE"));
        device.run("deny");

        // After a denial, the same button shows an explanation instead of asking again. Retry then
        // opens this package's settings page.
        assertTrue(device.run("tap button_pick_from_videos").contains("Allow access to storage in the app's settings to choose photos."));
        assertTrue(device.run("tap Retry").contains("intent: android.settings.APPLICATION_DETAILS_SETTINGS package:com.galladex.android.apps.mobile"));
    }
}
