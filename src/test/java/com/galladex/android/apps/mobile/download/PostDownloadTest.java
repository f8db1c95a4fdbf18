/*
 * Takes post 43 through download and then offline reading, using the console Device and the
 * helpers shared from DownloadsTest. The test waits for a COMPLETED status and then for the page
 * path to show on the device. It then checks that the encrypted file on disk decrypts to the
 * expected text. Finally it turns the network off, opens the post from downloads and reads the
 * file the web view was given.
 */
package com.galladex.android.apps.mobile.download;

import static com.galladex.android.apps.mobile.download.DownloadsTest.context;
import static com.galladex.android.apps.mobile.download.DownloadsTest.decrypt;
import static com.galladex.android.apps.mobile.download.DownloadsTest.open;
import static com.galladex.android.apps.mobile.download.DownloadsTest.openDownloads;
import static com.galladex.android.apps.mobile.download.DownloadsTest.waitFor;
import static com.galladex.android.apps.mobile.download.DownloadsTest.waitForStatus;
import static org.junit.Assert.assertTrue;

import com.galladex.android.apps.mobile.core.cache.DownloadProgressStatus;
import com.galladex.android.apps.mobile.util.FilePathUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.console.Device;

/**
 * A post is saved as its encrypted web page, shown at once when downloaded while open, and read
 * offline through DecryptionManager. A class of its own: DecryptionManager keeps the application
 * it first saw for the whole process, so it must meet this test's application first.
 */
@RunWith(RobolectricTestRunner.class)
public class PostDownloadTest {

    @Test
    public void aDownloadedPostIsDecryptedToBeReadOffline() throws Exception {
        Device device = open("Shop tips");
        device.run("menu Download");
        waitForStatus(device, "43", DownloadProgressStatus.COMPLETED);
        waitFor(device, "/Assets/43/43.html");
        // The file sits under the encrypted-asset root that FilePathUtil builds for id 43 and
        // index 0. Its raw bytes are ciphertext, and decrypt with the same id recovers the page.
        File encrypted = new File(FilePathUtil.NewFilePathBuilder.rootFilePathForEncryptedAssetBytesAvailable(context(), "43", 0), "43.html");
        assertTrue(new String(decrypt(encrypted, "43"), StandardCharsets.UTF_8).contains("Store blades dry."));

        // Offline, the post is shown from the copy DecryptionManager decrypts for its web view.
        openDownloads(device);
        device.run("net off");
        device.run("tap Shop tips");
        String screen = waitFor(device, "[webView] web file://");
        String shown = screen.substring(screen.indexOf("[webView] web file://") + "[webView] web file://".length()).split("\\s")[0];
        assertTrue(shown, shown.endsWith("/Assets/43/43.html"));
        // Reading that path as plain UTF-8 shows the web view was handed a decrypted copy, not the
        // encrypted file checked above.
        assertTrue(new String(Files.readAllBytes(new File(shown).toPath()), StandardCharsets.UTF_8).contains("Store blades dry."));
    }
}
