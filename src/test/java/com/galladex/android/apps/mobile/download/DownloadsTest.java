package com.galladex.android.apps.mobile.download;

import static org.junit.Assert.assertArrayEquals;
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
import com.galladex.android.apps.mobile.util.FilePathUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import stubs.console.Device;
import stubs.console.ShadowPipedParcelFileDescriptor;

/**
 * A person downloads a document, finds it in Downloads, opens it without a network, deletes it,
 * and cancels a download midway. The document is the stand-in server's "Saw Blade Chart" (id 22,
 * a PNG) of the Contoso user (PIN CT7Q).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPipedParcelFileDescriptor.class)
public class DownloadsTest {

    private static final byte[] PNG_SIGNATURE = {(byte) 0x89, 'P', 'N', 'G'};

    @Test
    public void aDownloadShowsItsProgressAndLandsEncryptedInDownloads() throws Exception {
        Device device = openSawBladeChart();

        device.run("net slow");
        assertTrue(device.run("menu Download").contains("% of "));
        waitFor(device, "Download latest");

        IDownloadableItem stored = storedItem();
        assertEquals(DownloadProgressStatus.COMPLETED, stored.getDownloadStatus());
        File file = new File(FilePathUtil.NewFilePathBuilder.rawFilePathForEncryptedAssetWithBytesAvailable(context(), "22", "png", 0));
        assertEquals(file.getParent(), stored.getCachedFileLocation());
        assertFalse(startsWithPng(file));
        File decrypted = new File(context().getCacheDir(), "22.png");
        SavoCrypto.decrypt(file, decrypted, "22");
        assertTrue(startsWithPng(decrypted));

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
        assertTrue(device.run("tap Saw Blade Chart").contains("\"1 selected\""));
        assertTrue(device.run("tap menu_delete_selected_downloaded_items").contains("Delete the selected downloads?"));
        String screen = device.run("tap Delete");

        assertTrue(screen, screen.contains("No downloads yet"));
        assertNull(storedItem());
        waitFor(device, "No downloads yet");
        assertFalse(folder.exists());
    }

    @Test
    public void aDownloadCancelledMidwayLeavesNoFile() throws Exception {
        Device device = openSawBladeChart();
        device.run("net slow");
        device.run("menu Download");

        String downloads = openDownloads(device);
        assertTrue(downloads, downloads.contains("% of "));
        device.run("tap asset_download_cancel");
        waitFor(device, "image_view_retry_download");

        assertEquals(DownloadProgressStatus.CANCELED, storedItem().getDownloadStatus());
        assertFalse(new File(FilePathUtil.NewFilePathBuilder.rootFilePathForEncryptedAssetBytesAvailable(context(), "22", 0)).exists());
        assertFalse(new File(FilePathUtil.NewFilePathBuilder.tempDownloadRootFilePathWithBytesAvailable(context(), "22", 0)).exists());
    }

    /**
     * Installs the app afresh, activates the Contoso user and opens the document from the
     * "Drills" quick start item.
     */
    static Device openSawBladeChart() throws Exception {
        FreshInstall.reset();
        Device device = Device.launch();
        device.run("tap activate_button");
        device.run("type pins_edit_text CT7Q");
        waitFor(device, "Drills");
        device.run("tap Drills");
        device.run("tap Saw Blade Chart");
        return device;
    }

    /** Goes back to the main screen and picks Downloads in the drawer. */
    static String openDownloads(Device device) throws Exception {
        while (!device.top().getClass().getSimpleName().equals("MainActivity")) {
            device.run("back");
        }
        device.run("menu home");
        return device.run("tap Downloads");
    }

    /** Lets time pass until the screen shows the text, for at most a minute. */
    static String waitFor(Device device, String text) throws Exception {
        String screen = device.run("screen");
        for (int i = 0; i < 60 && !screen.contains(text); i++) {
            screen = device.run("wait 1");
        }
        assertTrue(screen, screen.contains(text));
        return screen;
    }

    static IDownloadableItem storedItem() {
        return new DownloadedItemsFacade().getDownloadedItem(context(), "22");
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static boolean startsWithPng(File file) throws Exception {
        byte[] head = Arrays.copyOf(Files.readAllBytes(file.toPath()), PNG_SIGNATURE.length);
        return Arrays.equals(head, PNG_SIGNATURE);
    }
}
