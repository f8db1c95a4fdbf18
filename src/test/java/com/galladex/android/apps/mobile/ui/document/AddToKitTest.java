/*
 * Opens document 21 for the CT7Q user and adds it to a new presentation kit through the menu's
 * dialog. It then reads the local kit store directly. It checks that the viewer stays open, that
 * exactly one kit exists with the name typed, and that the kit holds only document 21.
 */
package com.galladex.android.apps.mobile.ui.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galladex.android.apps.mobile.database.facade.PresentationKitFacade;
import com.galladex.android.apps.mobile.model.Document;
import com.galladex.android.apps.mobile.model.PresentationKit;
import com.galladex.android.apps.mobile.ui.AuxiliaryFullScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import stubs.console.Device;

/** "Add to kit" puts the document into a new presentation kit named in the dialog. */
@RunWith(RobolectricTestRunner.class)
public class AddToKitTest {

    @Test
    public void theDocumentGoesIntoANewKit() throws Exception {
        Device device = DocumentScreen.contosoUser();
        DocumentScreen.open(device, 21);

        String screen = device.run("menu Add to kit");
        assertTrue(screen, screen.contains("[title] \"Add to presentation kit\""));
        device.run("type new_kit_name Site visit");
        device.run("tap Done");
        assertEquals(AuxiliaryFullScreenActivity.class, device.top().getClass());

        // A count of exactly one shows the dialog made a single kit and no other.
        ArrayList<PresentationKit> kits = new PresentationKitFacade().getAllLocalPresentationKits(RuntimeEnvironment.getApplication());
        assertEquals(1, kits.size());
        assertEquals("Site visit", kits.get(0).getName());
        // The kit is looked up by its unique id, and the asset's id comes back as the string "21".
        ArrayList<Document> assets = new PresentationKitFacade().getAssetsInLocalKit(RuntimeEnvironment.getApplication(), kits.get(0).getUniqueId());
        assertEquals(1, assets.size());
        assertEquals("21", assets.get(0).getId());
    }
}
