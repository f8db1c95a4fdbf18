/*
 * Opens video document 6 as the northwindUser and checks the media player's source in three
 * states. The source is a server URL before the download, a local file after it, and still the
 * local file after reopening. LOCAL_VIDEO is the tail of the local path as it appears in the dump,
 * so waitFor polls for it.
 */
package com.galladex.android.apps.mobile.ui.document;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.console.Device;

/**
 * A video plays streamed from the server at the best offered bitrate until it is downloaded, and
 * from the decrypted file on the device afterwards, also when opened again.
 */
@RunWith(RobolectricTestRunner.class)
public class MultimediaTest {

    /**
     * The trailing "]" matches the end of the bracketed source in the dump, so only a source
     * ending in this path counts.
     */
    private static final String LOCAL_VIDEO = "/files/Assets/6/6.MP4]";

    @Test
    public void aVideoIsStreamedThenPlayedFromTheDevice() throws Exception {
        Device device = DocumentScreen.northwindUser();
        String screen = DocumentScreen.open(device, 6);
        // Before the download, the source is a server URL rather than a file.
        assertTrue(screen, screen.contains("[web_view_media_player] web \"Not Supported\" [source: https://api.docs-service.example/2.0/documents/6/media/1024H.mp4]"));

        DocumentScreen.download(device, 6);
        screen = DocumentScreen.waitFor(device, LOCAL_VIDEO);
        // The local source must be a file URI and not a server URL.
        assertTrue(screen, screen.contains("[source: file:///"));

        device.run("back");
        DocumentScreen.open(device, 6);
        // The reopened detail must also settle on the local file.
        screen = DocumentScreen.waitFor(device, LOCAL_VIDEO);
        assertTrue(screen, screen.contains("[source: file:///"));
    }
}
