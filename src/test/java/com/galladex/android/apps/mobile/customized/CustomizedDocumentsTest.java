/*
 * Activates a fresh install and opens Customized Documents from the home menu. It taps a document
 * and polls until its stored record is COMPLETED, then taps again to open it. The first test
 * emails it from the opened document's menu and from a list selection, checking the SEND and
 * SEND_MULTIPLE intents. The second opens a document that cannot be shown and deletes it through
 * the selection menu. Download state is read from the database through CustomizedDocsFacade, not
 * from the screen.
 */
package com.galladex.android.apps.mobile.customized;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.core.cache.DownloadProgressStatus;
import com.galladex.android.apps.mobile.database.facade.CustomizedDocsFacade;
import com.galladex.android.apps.mobile.model.CustomizedDocument;
import com.galladex.android.apps.mobile.ui.main.ActivatedUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.console.Device;

/**
 * The customized documents of user 1002 (PIN CT7Q) on a phone: a tap downloads one, the next tap
 * opens it, and it is emailed from its menu or, selected with others, from the list.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomizedDocumentsTest {

    /**
     * Titles as the list shows them; they are also used as the targets of tap and longtap
     * commands.
     */
    private static final String DRILL_CATALOG = "Drill Catalog - Austin Depot";
    private static final String SAW_BLADE_CHART = "Saw Blade Chart - Austin Depot";

    @Test
    public void aCustomizedDocumentIsDownloadedOpenedAndEmailed() throws Exception {
        Device device = openCustomizedDocuments();
        downloadAndOpen(device, DRILL_CATALOG, "9005");
        String screen = device.run("menu Email PDF as attachment");
        // The attachment goes through the app's content provider, with the item id and a
        // customized flag in the query.
        assertTrue(screen, screen.contains("intent: android.intent.action.SEND ")
                && screen.contains("content://com.galladex.android.apps.mobile.provider/pdf?itemId=9005&itemisCustomized=true"));

        device.run("back");
        // The long tap enters selection mode and the tap that follows selects the document, so the
        // list menu acts on it.
        device.run("longtap " + DRILL_CATALOG);
        device.run("tap " + DRILL_CATALOG);
        screen = device.run("menu Email");
        assertTrue(screen, screen.contains("intent: android.intent.action.SEND_MULTIPLE")
                && screen.contains("itemId=9005&itemisCustomized=true"));
    }

    @Test
    public void aPictureCannotBeShownAndADeletedDownloadIsGone() throws Exception {
        Device device = openCustomizedDocuments();
        String screen = downloadAndOpen(device, SAW_BLADE_CHART, "9006");
        assertTrue(screen, screen.contains("can't be shown on this device"));

        device.run("back");
        device.run("longtap " + SAW_BLADE_CHART);
        device.run("tap " + SAW_BLADE_CHART);
        device.run("menu Delete");
        // button1 is the positive button of the confirmation dialog; after it no stored record may
        // remain for 9006.
        device.run("tap button1");
        assertEquals(null, stored("9006"));
    }

    /**
     * Activates a new install; the tests of the class share the app's database, so the app is
     * reset first, as a new install would be.
     */
    private static Device openCustomizedDocuments() throws Exception {
        SavoApplication.getInstance().ResetApp();
        Device device = ActivatedUser.launch();
        device.run("menu home");
        device.run("tap Customized Documents");
        return device;
    }

    /** The first tap downloads the document; once it is on the device, the next tap opens it. */
    private static String downloadAndOpen(Device device, String title, String id) throws Exception {
        device.run("tap " + title);
        // Polls once a second, at most 20 times; the null check covers the time before the
        // download record exists.
        for (int i = 0; i < 20 && (stored(id) == null || stored(id).getDownloadStatus() != DownloadProgressStatus.COMPLETED); i++) {
            device.run("wait 1");
        }
        assertEquals(DownloadProgressStatus.COMPLETED, stored(id).getDownloadStatus());
        String screen = device.run("tap " + title);
        // The opened screen must carry the title in asset_title, which shows the document viewer
        // is on top.
        assertTrue(screen, screen.contains("[asset_title] \"" + title + "\""));
        return screen;
    }

    private static CustomizedDocument stored(String id) {
        return new CustomizedDocsFacade().getDownloadedCustomizedDocument(RuntimeEnvironment.getApplication(), id);
    }
}
