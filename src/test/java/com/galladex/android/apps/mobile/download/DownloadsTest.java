/*
 * Holds the document-download scenarios and the static helpers the other download tests import.
 * open installs afresh, activates, and opens a document, and openDownloads returns to the main
 * screen's Downloads list. waitFor and waitForStatus let time pass until a screen text or a stored
 * status appears. storedItem, decrypt and startsWith check what lies in the database and on disk.
 * Each test reads results from the screen text, from DownloadedItemsFacade and from the paths
 * FilePathUtil builds.
 */
package com.galladex.android.apps.mobile.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.core.SavoCrypto;
import com.galladex.android.apps.mobile.core.cache.DownloadProgressStatus;
import com.galladex.android.apps.mobile.database.facade.DownloadedItemsFacade;
import com.galladex.android.apps.mobile.model.IDownloadableItem;
import com.galladex.android.apps.mobile.ui.main.ActivatedUser;
import com.galladex.android.apps.mobile.util.FilePathUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import stubs.console.Device;

/**
 * A person downloads a document, finds it in Downloads, opens it without a network, deletes it,
 * and cancels a download midway, of a document or of a recommended kit. The document is the stand-in server's "Saw Blade Chart" (id 22,
 * a PNG) of the Contoso user (PIN CT7Q).
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    /**
     * Id of the kit as stored; its download record and folders are looked up by it.
     */
    private static final String SITE_VISIT_KIT = "6f1c2a9e-1d0b-4c55-9a7e-000000000911";
    /**
     * First four bytes of a PNG file, used to tell plain content from encrypted content.
     */
    private static final byte[] PNG_SIGNATURE = {(byte) 0x89, 'P', 'N', 'G'};

    @Test
    public void aDownloadShowsItsProgressAndLandsEncryptedInDownloads() throws Exception {
        Device device = openSawBladeChart();

        // A slow network keeps the download running long enough for its percentage to show on
        // screen.
        device.run("net slow");
        assertTrue(device.run("menu Download").contains("% of "));
        waitFor(device, "Download latest");

        IDownloadableItem stored = storedItem();
        assertEquals(DownloadProgressStatus.COMPLETED, stored.getDownloadStatus());
        // The path builder gives the file for id 22 with the png extension, and the stored item's
        // cached location must be its folder.
        File file = new File(FilePathUtil.NewFilePathBuilder.rawFilePathForEncryptedAssetWithBytesAvailable(context(), "22", "png", 0));
        assertEquals(file.getParent(), stored.getCachedFileLocation());
        // On disk the file does not start with the PNG signature; it does only after decrypting
        // with id 22.
        assertFalse(startsWith(Files.readAllBytes(file.toPath()), PNG_SIGNATURE));
        assertTrue(startsWith(decrypt(file, "22"), PNG_SIGNATURE));

        String downloads = openDownloads(device);
        assertTrue(downloads, downloads.contains("\"1 item\""));
        assertTrue(downloads, downloads.contains("\"Saw Blade Chart\""));
    }

    @Test
    public void aDownloadedDocumentOpensFromDownloadsWithTheNetworkOff() throws Exception {
        Device device = openSawBladeChart();
        device.run("menu Download");
        waitFor(device, "Download latest");
        openDownloads(device);

        // With the network off, the preview must still render from the downloaded file, here as a
        // bitmap 640 pixels wide.
        device.run("net off");
        device.run("tap Saw Blade Chart");

        ImageView preview = (ImageView) device.top().findViewById(R.id.previewImage);
        assertTrue(preview.getDrawable() instanceof BitmapDrawable);
        assertEquals(640, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void selectedDownloadsAreDeletedWithTheirFiles() throws Exception {
        Device device = openSawBladeChart();
        device.run("menu Download");
        waitFor(device, "Download latest");
        openDownloads(device);
        File folder = new File(storedItem().getCachedFileLocation());
        assertTrue(folder.exists());

        device.run("longtap Saw Blade Chart");
        // The long tap enters selection mode and this tap selects the item, giving one selected.
        assertTrue(device.run("tap Saw Blade Chart").contains("\"1 selected\""));
        assertTrue(device.run("tap menu_delete_selected_downloaded_items").contains("Delete the selected downloads?"));
        String screen = device.run("tap Delete");

        assertTrue(screen, screen.contains("No downloads yet"));
        assertNull(storedItem());
        // The files go in the background.
        for (int i = 0; i < 10 && folder.exists(); i++) {
            device.run("wait 1");
        }
        // The folder must be gone within the ten one-second waits above, although the record went
        // at once.
        assertFalse(folder.exists());
    }

    @Test
    public void aDownloadCancelledMidwayLeavesNoFile() throws Exception {
        Device device = openSawBladeChart();
        device.run("net slow");
        device.run("menu Download");

        String downloads = openDownloads(device);
        assertTrue(downloads, downloads.contains("% of "));
        // The cancel comes while the percentage shows, and the retry icon then marks the cancelled
        // item.
        device.run("tap asset_download_cancel");
        waitFor(device, "image_view_retry_download");

        assertEquals(DownloadProgressStatus.CANCELED, storedItem().getDownloadStatus());
        // Neither the final encrypted folder nor the temp download folder may remain.
        assertFalse(new File(FilePathUtil.NewFilePathBuilder.rootFilePathForEncryptedAssetBytesAvailable(context(), "22", 0)).exists());
        assertFalse(new File(FilePathUtil.NewFilePathBuilder.tempDownloadRootFilePathWithBytesAvailable(context(), "22", 0)).exists());
    }

    @Test
    public void aKitDownloadCancelledMidwayLeavesNoFiles() throws Exception {
        // The kit is tapped from the landing screen, so this test resets and activates through
        // ActivatedUser instead of open.
        FreshInstall.reset();
        Device device = ActivatedUser.launch();
        device.run("net slow");
        device.run("tap Site Visit Kit");
        device.run("menu Download entire kit");

        String downloads = openDownloads(device);
        assertTrue(downloads, downloads.contains("\"Site Visit Kit\"") && downloads.contains("% of "));
        device.run("tap asset_download_cancel");
        downloads = waitFor(device, "image_view_retry_download");
        // The kit's line keeps its item count and date after the cancel.
        assertTrue(downloads, downloads.contains("\"2 items, modified Jun 1, 2024\""));

        assertEquals(DownloadProgressStatus.CANCELED, storedItem(SITE_VISIT_KIT).getDownloadStatus());
        assertFalse(new File(FilePathUtil.NewFilePathBuilder.getEncryptedAssetKitDirWithBytesAvailable(context(), SITE_VISIT_KIT, 0)).exists());
        assertFalse(new File(FilePathUtil.NewFilePathBuilder.tempDownloadRootFilePathForAssetKitWithBytesAvailable(context(), SITE_VISIT_KIT, 0)).exists());
    }

    /**
     * Installs the app afresh, activates the Contoso user and opens a document or post of the
     * "Drills" quick start item.
     */
    static Device open(String title) throws Exception {
        FreshInstall.reset();
        // Activation by PIN; waiting for Quick Start waits for activation to finish.
        Device device = Device.launch();
        device.run("tap activate_button");
        device.run("type pins_edit_text CT7Q");
        waitFor(device, "Quick Start");
        String landing = device.run("tap Quick Start");
        // At most two swipes; waitFor below then fails the test if Drills never shows.
        for (int i = 0; i < 2 && !landing.contains("Drills"); i++) {
            // The landing pager now and then stays on a later tab; a swipe brings the first back.
            landing = device.run("swipe right main_landing_pager");
        }
        waitFor(device, "Drills");
        device.run("tap Drills");
        device.run("tap " + title);
        return device;
    }

    static Device openSawBladeChart() throws Exception {
        return open("Saw Blade Chart");
    }

    /** Goes back to the main screen and picks Downloads in the drawer. */
    static String openDownloads(Device device) throws Exception {
        // Compared by simple name; back is pressed until MainActivity is on top.
        while (!device.top().getClass().getSimpleName().equals("MainActivity")) {
            device.run("back");
        }
        device.run("menu home");
        return device.run("tap Downloads");
    }

    /** Lets time pass until the screen shows the text, for at most a minute. */
    static String waitFor(Device device, String text) throws Exception {
        String screen = device.run("screen");
        // At most 60 one-second waits; the first check uses the current screen, so a text already
        // shown costs no wait.
        for (int i = 0; i < 60 && !screen.contains(text); i++) {
            screen = device.run("wait 1");
        }
        assertTrue(screen, screen.contains(text));
        return screen;
    }

    /** Lets time pass until the stored item has the status, for at most half a minute. */
    static void waitForStatus(Device device, String id, DownloadProgressStatus status) throws Exception {
        // The null check allows for a record not yet written; at most 30 waits.
        for (int i = 0; i < 30 && (storedItem(id) == null || storedItem(id).getDownloadStatus() != status); i++) {
            device.run("wait 1");
        }
        assertEquals(status, storedItem(id).getDownloadStatus());
    }

    static IDownloadableItem storedItem() {
        // 22 is the Saw Blade Chart's id, which most tests download.
        return storedItem("22");
    }

    static IDownloadableItem storedItem(String id) {
        return new DownloadedItemsFacade().getDownloadedItem(context(), id);
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The contents of a downloaded file, decrypted with the item's crypt id. */
    static byte[] decrypt(File file, String cryptId) throws Exception {
        // The plain copy goes to a temp file in the app's cache folder, so the encrypted file
        // stays as it is.
        File decrypted = File.createTempFile("decrypted", null, context().getCacheDir());
        SavoCrypto.decrypt(file, decrypted, cryptId);
        return Files.readAllBytes(decrypted.toPath());
    }

    static boolean startsWith(byte[] bytes, byte[] prefix) {
        // The length check comes first because copyOf pads a short array with zeros, which could
        // match a prefix that ends in zeros.
        return bytes.length >= prefix.length && Arrays.equals(Arrays.copyOf(bytes, prefix.length), prefix);
    }
}
