package com.galladex.android.apps.mobile.kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galladex.android.apps.mobile.database.facade.PresentationKitFacade;
import com.galladex.android.apps.mobile.model.Document;
import com.galladex.android.apps.mobile.model.PresentationKit;
import com.galladex.android.apps.mobile.ui.main.ActivatedUser;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import stubs.console.Device;
import stubs.server.SharedServer;
import stubs.server.Store;

/**
 * A kit's card offers "Get update" once the server has a newer version of one of its documents
 * and has retired another; the update downloads the newer version and takes the retired document
 * out of the kit.
 */
@RunWith(RobolectricTestRunner.class)
public class KitUpdateTest {

    @Test
    public void getUpdateDownloadsTheNewerDocumentAndDropsTheRetiredOne() throws Exception {
        Device device = ActivatedUser.launch();
        KitUser.makeKitOfTwoDocuments(device, "Plant visit");

        Store store = SharedServer.ensureStarted().getStore();
        JsonObject catalog = store.get("documents", 21);
        long published = System.currentTimeMillis() - 60000;
        catalog.addProperty("ModifiedDate", Store.apiDate(published));
        store.get("documents", 22).addProperty("Status", "Retired");

        // Started again, the landing page checks the kits' documents against the server.
        device.run("restart");
        String screen = device.run("tap Presentation Kits");
        assertTrue(screen, screen.contains("\"2 items out of date\"") && screen.contains("\"Get update\""));

        screen = device.run("tap layoutKitGetUpdate");
        KitUser.waitForDownload(device, "21");
        ArrayList<PresentationKit> kits = new PresentationKitFacade().getAllLocalPresentationKits(RuntimeEnvironment.getApplication());
        assertEquals(1, kits.get(0).Assets.size());
        Document remaining = kits.get(0).Assets.get(0);
        assertEquals("21", remaining.getId());
        assertEquals(published / 1000, remaining.ModifiedDate.getTime() / 1000);
        screen = device.run("screen");
        assertTrue(screen, screen.contains("\"1 item\"") && !screen.contains("\"Get update\""));
    }
}
