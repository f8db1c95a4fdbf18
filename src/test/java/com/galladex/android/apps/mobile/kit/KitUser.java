/*
 * Shared steps for the kit tests, driven through the console Device. makeKitOfTwoDocuments adds
 * Drill Catalog to a new kit and Saw Blade Chart to that same kit, then waits for documents 21 and
 * 22. waitForDownload polls the app's downloaded-items table, not the screen, until the status is
 * COMPLETED.
 */
package com.galladex.android.apps.mobile.kit;

import static org.junit.Assert.assertEquals;

import com.galladex.android.apps.mobile.core.cache.DownloadProgressStatus;
import com.galladex.android.apps.mobile.database.facade.DownloadedItemsFacade;
import com.galladex.android.apps.mobile.model.IDownloadableItem;
import com.galladex.android.apps.mobile.ui.helper.SavoConf;

import org.robolectric.RuntimeEnvironment;

import stubs.console.Device;

/**
 * User 1002 (PIN CT7Q, tenant 2, no passcode) on the main screen, with the recommended "Site Visit
 * Kit" (Drill Catalog, a PDF, and Saw Blade Chart, a picture) to take documents from.
 */
final class KitUser {

    /**
     * Id of the recommended kit, which the recommended-kit tests use to look up its downloaded
     * record.
     */
    static final String SITE_VISIT_KIT = "6f1c2a9e-1d0b-4c55-9a7e-000000000911";

    private KitUser() {
    }

    /**
     * From the main screen: opens the recommended kit and adds its two documents to a new kit of
     * that name, then waits for both downloads; the recommended kit's screen stays open (on a phone
     * with the second document shown).
     */
    static void makeKitOfTwoDocuments(Device device, String kitName) throws Exception {
        device.run("tap Site Visit Kit");
        device.run("tap Drill Catalog");
        device.run("menu Add to kit");
        device.run("type new_kit_name " + kitName);
        device.run("tap dialog_fragment_apply_button");
        // This is read from the app's static config at run time, so the same steps serve both the
        // phone tests and the sw800dp tablet tests.
        if (!SavoConf.isDeviceTablet) {
            // A phone shows the document in place of the list.
            device.run("back");
        }
        device.run("tap Saw Blade Chart");
        device.run("menu Add to kit");
        // The kit already exists by this point, so it is picked by name instead of being typed.
        device.run("tap " + kitName);
        device.run("tap dialog_fragment_apply_button");
        waitForDownload(device, "21");
        waitForDownload(device, "22");
    }

    /** Lets time pass until the document is downloaded on its own. */
    static void waitForDownload(Device device, String documentId) throws Exception {
        // Waits at most 20 times, one unit each, and stops early at COMPLETED. The assert that
        // follows turns a timeout or a null status into a failure.
        for (int i = 0; i < 20 && status(documentId) != DownloadProgressStatus.COMPLETED; i++) {
            device.run("wait 1");
        }
        assertEquals(DownloadProgressStatus.COMPLETED, status(documentId));
    }

    private static DownloadProgressStatus status(String documentId) {
        IDownloadableItem item = new DownloadedItemsFacade().getDownloadedItem(RuntimeEnvironment.getApplication(), documentId);
        // Returns null when no downloaded item exists for the id, which the loop treats as not
        // done yet.
        return item == null ? null : item.getDownloadStatus();
    }
}
