/*
 * Checks the kit update flow against the shared stub server. After KitUser makes a kit of
 * documents 21 and 22, the console gives 21 a newer version and the server's stored record for 22
 * is marked Retired. A restart makes the landing page compare the kit with the server. Get update
 * then downloads 21, and both the local database and the screen are checked, before and after a
 * second restart.
 */
package com.galladex.android.apps.mobile.kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galladex.android.apps.mobile.database.facade.PresentationKitFacade;
import com.galladex.android.apps.mobile.model.Document;
import com.galladex.android.apps.mobile.model.PresentationKit;
import com.galladex.android.apps.mobile.ui.main.ActivatedUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import stubs.console.Device;
import stubs.server.SharedServer;

/**
 * A kit's card offers "Get update" once the server has a newer version of one of its documents
 * (the console's "update") and has retired another; the update downloads the newer version and
 * takes the retired document out of the kit, and the card no longer offers it, also after a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class KitUpdateTest {

    @Test
    public void getUpdateDownloadsTheNewerDocumentAndDropsTheRetiredOne() throws Exception {
        Device device = ActivatedUser.launch();
        KitUser.makeKitOfTwoDocuments(device, "Plant visit");

        device.run("update documents/21");
        // This edits the running shared server's stored record in place, so the app sees the
        // change on its next request.
        SharedServer.ensureStarted().getStore().get("documents", 22).addProperty("Status", "Retired");

        // Started again, the landing page checks the kits' documents against the server.
        device.run("restart");
        String screen = device.run("tap Presentation Kits");
        // Both changes count: one newer document and one retired document give "2 items out of
        // date".
        assertTrue(screen, screen.contains("\"2 items out of date\"") && screen.contains("\"Get update\""));

        screen = device.run("tap layoutKitGetUpdate");
        // Only the newer document 21 is waited for, since the retired one is dropped rather than
        // downloaded.
        KitUser.waitForDownload(device, "21");
        ArrayList<PresentationKit> kits = new PresentationKitFacade().getAllLocalPresentationKits(RuntimeEnvironment.getApplication());
        // The stored kit, not only the screen, must show the retired document gone: one asset is
        // left, and it is 21.
        assertEquals(1, kits.get(0).Assets.size());
        Document remaining = kits.get(0).Assets.get(0);
        assertEquals("21", remaining.getId());
        screen = device.run("screen");
        assertTrue(screen, screen.contains("\"1 item\"") && !screen.contains("\"Get update\""));
        // A second restart shows that the result was saved, not just held by the screens that were
        // running.
        device.run("restart");
        screen = device.run("tap Presentation Kits");
        assertTrue(screen, screen.contains("\"1 item\"") && !screen.contains("\"Get update\""));
    }
}
