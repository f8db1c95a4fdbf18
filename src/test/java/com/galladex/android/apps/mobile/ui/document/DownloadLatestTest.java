/*
 * One scenario checks that "Download latest" replaces the copy on the device with a newer server
 * copy. It downloads document 21, has the server bump it with "update documents/21", confirms the
 * dialog and polls the decrypted PDF until its text names the new version. It then repeats the
 * update after closing and reopening the document. decryptedPdf reads the decrypted file straight
 * from disk, and assertVersionShown polls it.
 */
package com.galladex.android.apps.mobile.ui.document;

import static org.junit.Assert.assertTrue;

import com.galladex.android.apps.mobile.util.FilePathUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.console.Device;

/**
 * "Download latest" asks the server for the document's summary and, when the server's copy is
 * newer than the one on the device, downloads it in its place, also when the document was opened
 * anew after the edit. (One test: the app's DecryptionManager keeps the first test's context.)
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadLatestTest {

    @Test
    public void aNewerVersionOnTheServerReplacesTheDownloadedOne() throws Exception {
        Device device = DocumentScreen.contosoUser();
        DocumentScreen.open(device, 21);
        DocumentScreen.download(device, 21);
        // The first download carries only the page text, with no version marker yet.
        assertTrue(decryptedPdf().contains("(Page 2 of 2)"));

        // Someone edits the catalog on the site.
        device.run("update documents/21");
        String screen = device.run("menu Download latest");
        assertTrue(screen, screen.contains("[alertTitle] \"Download latest version\""));
        // button1 is the dialog's positive button, which starts the replacement download.
        device.run("tap button1");
        // After one update the viewer must reach version 2.
        assertVersionShown(device, 2);

        // Edited again while the user is away: opened anew, the link hands over the server's copy,
        // already dated after the edit, and the version on the device is still the older one.
        device.run("back");
        // This second update happens while the detail is closed, so the reopened document already
        // carries the newer date; the app must still compare against the copy on the device and
        // fetch version 3.
        device.run("update documents/21");
        DocumentScreen.open(device, 21);
        device.run("menu Download latest");
        device.run("tap button1");
        assertVersionShown(device, 3);
    }

    /** The viewer is given that version of the catalog, in time. */
    private static void assertVersionShown(Device device, int version) throws Exception {
        String page = "(Page 2 of 2, version " + version + ")";
        String pdf = decryptedPdf();
        // Same polling as DocumentScreen.waitFor but on the file: up to 20 one-second waits,
        // rereading the file after each.
        for (int i = 0; i < 20 && !pdf.contains(page); i++) {
            device.run("wait 1");
            pdf = decryptedPdf();
        }
        assertTrue(pdf, pdf.contains(page));
    }

    /** The PDF the viewer was given, as text; empty while there is none. */
    private static String decryptedPdf() throws Exception {
        File file = new File(FilePathUtil.NewFilePathBuilder.rawFilePathForDecryptedAsset(RuntimeEnvironment.getApplication(), "21", "pdf"));
        // Returning "" while the file is absent keeps the polling loop running instead of throwing
        // before the file is written; ISO-8859-1 maps each byte to one char so the PDF text can be
        // searched.
        return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1) : "";
    }
}
