/*
 * Builds on DownloadsTest's helpers: each test installs afresh, opens a document, drives a
 * download, and reads the result from the database and from the encrypted file on disk. It covers
 * a full-storage failure and its retry, and download latest against the server's modified date. It
 * also covers a customized document fetched as a zip and an audio document downloaded from its
 * media URL.
 */
package com.galladex.android.apps.mobile.download;

import static com.galladex.android.apps.mobile.download.DownloadsTest.context;
import static com.galladex.android.apps.mobile.download.DownloadsTest.decrypt;
import static com.galladex.android.apps.mobile.download.DownloadsTest.open;
import static com.galladex.android.apps.mobile.download.DownloadsTest.openDownloads;
import static com.galladex.android.apps.mobile.download.DownloadsTest.startsWith;
import static com.galladex.android.apps.mobile.download.DownloadsTest.storedItem;
import static com.galladex.android.apps.mobile.download.DownloadsTest.waitFor;
import static com.galladex.android.apps.mobile.download.DownloadsTest.waitForStatus;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galladex.android.apps.mobile.core.cache.DownloadProgressStatus;
import com.galladex.android.apps.mobile.core.service.DownloadActionType;
import com.galladex.android.apps.mobile.core.service.DownloadHelper;
import com.galladex.android.apps.mobile.database.facade.CustomizedDocsFacade;
import com.galladex.android.apps.mobile.model.CustomizedDocument;
import com.galladex.android.apps.mobile.model.Document;
import com.galladex.android.apps.mobile.model.MultimediaUrls;
import com.galladex.android.apps.mobile.util.FilePathUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import stubs.console.Device;

/**
 * The rules the downloads rest on: no space, download latest, and the other forms of download (a
 * customized document's zip, audio's single file). A post is in PostDownloadTest.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest {

    /**
     * Leading bytes of a PDF, compared against the start of the decrypted file.
     */
    private static final byte[] PDF_SIGNATURE = "%PDF".getBytes(StandardCharsets.US_ASCII);

    @Test
    public void aDownloadWithoutSpaceFailsAndARetryWithSpaceCompletes() throws Exception {
        Device device = open("Saw Blade Chart");
        // storage full makes the download fail; storage free lets the retry below succeed.
        device.run("storage full");
        device.run("menu Download");
        String downloads = openDownloads(device);

        // The failed download is kept with ERROR, so Downloads lists it with a retry icon, and
        // tapping it shows a toast instead of opening it.
        assertEquals(DownloadProgressStatus.ERROR, storedItem().getDownloadStatus());
        assertTrue(downloads, downloads.contains("[image_view_retry_download]"));
        assertTrue(device.run("tap Saw Blade Chart").contains("toast: This download failed. Tap retry to try again."));

        device.run("storage free");
        device.run("tap image_view_retry_download");
        waitForStatus(device, "22", DownloadProgressStatus.COMPLETED);
    }

    @Test
    public void downloadLatestDownloadsOnlyANewerVersionAndTellsWhenOffline() throws Exception {
        Device device = open("Saw Blade Chart");
        device.run("menu Download");
        // The test waits for the Download latest menu text as the sign that the first download has
        // finished.
        waitFor(device, "Download latest");

        device.run("net off");
        device.run("menu Download latest");
        String offline = device.run("tap Download");
        // Offline, the action shows only a toast and keeps the saved copy.
        assertTrue(offline, offline.contains("toast: You are offline. The last saved content is shown."));
        device.run("net on");
        device.run("menu Download latest");
        // With the server's ModifiedDate unchanged, the toast reports that the stored copy is
        // current.
        assertTrue(device.run("tap Download").contains("toast: You already have the latest version of this document."));

        Object serverDocument = serverDocument("22");
        Method get = serverDocument.getClass().getMethod("get", String.class);
        Method set = serverDocument.getClass().getMethod("addProperty", String.class, String.class);
        // The saved value has its JSON quotes removed so it can be written back as a plain string.
        String published = get.invoke(serverDocument, "ModifiedDate").toString().replace("\"", "");
        // A later ModifiedDate in the /Date(...)/ form makes the server's copy newer; the finally
        // restores the old value, so later tests meet the shared server unchanged.
        try {
            set.invoke(serverDocument, "ModifiedDate", "/Date(1735689600000-0000)/");
            device.run("menu Download latest");
            device.run("tap Download");
            waitFor(device, "Download latest");
            // The stored item takes the server's new date, which shows that the newer version was
            // downloaded.
            assertEquals(new Date(1735689600000L), ((Document) storedItem()).ModifiedDate);
        } finally {
            set.invoke(serverDocument, "ModifiedDate", published);
        }
    }

    @Test
    public void aCustomizedDocumentDownloadsAsAZipFromItsList() throws Exception {
        Device device = open("Saw Blade Chart");
        // Two backs return to the main screen before the home menu is opened.
        device.run("back");
        device.run("back");
        device.run("menu home");
        device.run("tap Customized Documents");
        device.run("tap Drill Catalog - Austin Depot");
        // Polls once a second, at most ten times, until the stored customized document is
        // COMPLETED.
        for (int i = 0; i < 10 && customizedStatus() != DownloadProgressStatus.COMPLETED; i++) {
            device.run("wait 1");
        }

        CustomizedDocument stored = new CustomizedDocsFacade().getDownloadedCustomizedDocument(context(), "9005");
        assertEquals(DownloadProgressStatus.COMPLETED, stored.getDownloadStatus());
        // The PDF sits as 9005.pdf in the record's cached folder and decrypts with the record's
        // own crypt id.
        File pdf = new File(stored.getCachedFileLocation(), "9005.pdf");
        assertTrue(startsWith(decrypt(pdf, stored.getCryptId()), PDF_SIGNATURE));
        assertTrue(openDownloads(device).contains("\"Drill Catalog - Austin Depot\""));
    }

    @Test
    public void audioIsDownloadedInFileFormFromItsMediaUrl() throws Exception {
        Device device = open("Drill Catalog");
        // The audio document is built here rather than opened from a screen, and is handed
        // straight to DownloadHelper as a NEW download.
        Document audio = new Document();
        audio.Id = 7;
        audio.Title = "Physician Interview";
        audio.DocType = "mmaudio";
        audio.ModifiedDate = new Date(1713171600000L);
        audio.UrlToDownload = "https://api.docs-service.example/2.0/documents/7/file";
        MultimediaUrls mp3 = new MultimediaUrls();
        mp3.Bitrate = -2;
        mp3.Url = "https://api.docs-service.example/2.0/documents/7/media/audio.mp3";
        audio.MultimediaUrls = new ArrayList<MultimediaUrls>(Collections.singletonList(mp3));

        DownloadHelper.getInstance().startDownload(audio, audio.getDownloadSourceType(), DownloadActionType.NEW);
        waitForStatus(device, "7", DownloadProgressStatus.COMPLETED);

        // The path builder is given the id and the MP3 extension, and the parent of that path must
        // be the folder the stored item records.
        File file = new File(FilePathUtil.NewFilePathBuilder.rawFilePathForEncryptedAssetWithBytesAvailable(context(), "7", "MP3", 0));
        assertEquals(file.getParent(), storedItem("7").getCachedFileLocation());
        // The file decrypts with the item id 7 as its crypt id, and its first two bytes are then
        // checked.
        byte[] frame = decrypt(file, "7");
        assertEquals((byte) 0xFF, frame[0]);
        assertEquals((byte) 0xFB, frame[1]);
    }

    private static DownloadProgressStatus customizedStatus() {
        Object stored = new CustomizedDocsFacade().getDownloadedCustomizedDocument(context(), "9005");
        // Returns null until the record exists, which keeps the polling loop going.
        return stored == null ? null : ((CustomizedDocument) stored).getDownloadStatus();
    }

    /**
     * The stand-in server's stored document, through reflection: the server may have been loaded
     * by another Robolectric sandbox's class loader.
     */
    static Object serverDocument(String id) throws Exception {
        Object server = System.getProperties().get("stubs.server.SharedServer.running");
        Object store = server.getClass().getMethod("getStore").invoke(server);
        // The store is looked up by collection name, documents, and by id.
        return store.getClass().getMethod("get", String.class, Object.class).invoke(store, "documents", id);
    }
}
