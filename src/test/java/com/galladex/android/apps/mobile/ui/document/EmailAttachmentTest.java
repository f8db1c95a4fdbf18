/*
 * Downloads document 1, picks "Mail" from the chooser and checks the SEND intent in the dump. The
 * expected text embeds the download record's file size, so the receiving app must read exactly
 * that many decrypted bytes.
 */
package com.galladex.android.apps.mobile.ui.document;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.console.Device;

/**
 * "Email as attachment" offers the apps that take a file; the one picked gets the document's
 * content URI, which the app's provider serves decrypted.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailAttachmentTest {

    @Test
    public void thePickedMailAppReadsTheDecryptedFile() throws Exception {
        Device device = DocumentScreen.northwindUser();
        DocumentScreen.open(device, 1);
        // The attachment needs the file on the device, so the download comes first, and its size
        // feeds the expected intent line.
        int size = DocumentScreen.download(device, 1).getFileSize();

        String screen = device.run("menu Email as attachment");
        assertTrue(screen, screen.contains("[alertTitle] \"Choose email app\"") && screen.contains("[list_item_title] \"Mail\""));

        screen = device.run("tap Mail");
        assertTrue(screen, screen.contains("intent: android.intent.action.SEND type=application/*"
                + " android.intent.extra.STREAM=content://com.galladex.android.apps.mobile.provider/file?itemId=1"
                + "  (the app reads " + size + " bytes: %PDF-1.4)"));
    }
}
