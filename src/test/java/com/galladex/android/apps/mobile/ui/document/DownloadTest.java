/*
 * Checks one download of document 21 from end to end: the menu after the download, the PDF
 * viewer's thumbnails and page turn, and the decrypted file on disk. The viewer is reached by
 * walking two parents up from the reader view. The file's length is compared with the size kept in
 * the download record.
 */
package com.galladex.android.apps.mobile.ui.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.model.IDownloadableItem;
import com.galladex.android.apps.mobile.ui.view.pdf.radee.RadaeePdfViewer;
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
 * Downloading a PDF from its menu puts it on the device: the menu then offers the latest version,
 * sending and opening it, and the preview tab decrypts the file for the PDF viewer, which shows
 * its pages and turns them with a swipe.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    @Test
    public void aDownloadedPdfIsDecryptedForTheViewer() throws Exception {
        Device device = DocumentScreen.contosoUser();
        DocumentScreen.open(device, 21);

        IDownloadableItem stored = DocumentScreen.download(device, 21);
        String screen = device.run("screen");
        assertTrue(screen, screen.contains("[menu_document_download] button \"Download latest\""));
        // The message description view must be absent from the dump once the file is on the
        // device.
        assertFalse(screen, screen.contains("[textViewMessageDesc]"));
        // The viewer is taken as the grandparent of the view_pdf_reader view, so a change in the
        // layout's nesting would make this cast fail.
        RadaeePdfViewer viewer = (RadaeePdfViewer) device.top().findViewById(R.id.view_pdf_reader).getParent().getParent();
        assertEquals(2, viewer.getThumbnailCount());
        // Page numbers are zero-based here: one left swipe from the first page makes the current
        // page number 1.
        device.run("swipe left view_pdf_reader");
        assertEquals(1, viewer.getCurrentPageNumber());

        File decrypted = new File(FilePathUtil.NewFilePathBuilder.rawFilePathForDecryptedAsset(RuntimeEnvironment.getApplication(), "21", "pdf"));
        byte[] pdf = Files.readAllBytes(decrypted.toPath());
        // Decryption must produce exactly the byte count stored with the download.
        assertEquals(stored.getFileSize(), pdf.length);
        // ISO-8859-1 turns each byte into one char, so the "%PDF-" header is checked on the raw
        // bytes.
        assertTrue(new String(pdf, StandardCharsets.ISO_8859_1).startsWith("%PDF-"));
    }
}
