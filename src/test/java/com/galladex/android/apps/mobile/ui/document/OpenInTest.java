/*
 * Downloads document 21 as the contosoUser, whose site allows opening in other apps. It then
 * checks the VIEW intent that "Open in…" sends: the provider URI keyed by item id and the PDF
 * type. The receiving app must read exactly the stored size in decrypted bytes.
 */
package com.galladex.android.apps.mobile.ui.document;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.console.Device;

/**
 * "Open in…" of a downloaded document hands another app its content URI with its type; the app's
 * provider serves the file decrypted.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenInTest {

    @Test
    public void anotherAppOpensTheDecryptedFile() throws Exception {
        Device device = DocumentScreen.contosoUser();
        DocumentScreen.open(device, 21);
        // Open-in works on the downloaded copy, so the download record's size becomes part of the
        // expected line.
        int size = DocumentScreen.download(device, 21).getFileSize();

        String screen = device.run("menu Open in…");
        assertTrue(screen, screen.contains("intent: android.intent.action.VIEW content://com.galladex.android.apps.mobile.provider/file?itemId=21"
                + " type=application/pdf  (the app reads " + size + " bytes: %PDF-1.4)"));
    }
}
