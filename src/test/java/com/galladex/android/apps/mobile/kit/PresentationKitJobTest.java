/*
 * Takes a presentation kit through its whole life on a phone, checking both the screen text and
 * the kits stored by PresentationKitFacade. The steps depend on one another and must run in order.
 * The kit is made from documents 21 and 22, opened from the landing page, managed (move up,
 * rename, remove) and then deleted. Each step works on what the step before left.
 */
package com.galladex.android.apps.mobile.kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galladex.android.apps.mobile.database.facade.PresentationKitFacade;
import com.galladex.android.apps.mobile.model.PresentationKit;
import com.galladex.android.apps.mobile.ui.assetsinkit.AssetsInKitActivity;
import com.galladex.android.apps.mobile.ui.main.ActivatedUser;
import com.galladex.android.apps.mobile.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import stubs.console.Device;

/**
 * On a phone the user makes a presentation kit of two documents (a second kit of the same name is
 * refused), opens it from the landing page, moves the second document up, renames the kit, removes a
 * document and deletes the kit.
 */
@RunWith(RobolectricTestRunner.class)
public class PresentationKitJobTest {

    @Test
    public void aKitOfTwoDocumentsIsMadeReorderedRenamedTrimmedAndDeleted() throws Exception {
        Device device = ActivatedUser.launch();
        device.run("tap Site Visit Kit");
        device.run("tap Drill Catalog");
        device.run("menu Add to kit");
        device.run("type new_kit_name Plant visit");
        device.run("tap dialog_fragment_apply_button");
        device.run("back");
        device.run("tap Saw Blade Chart");
        device.run("menu Add to kit");
        // Typing the existing name must show the duplicate-name error and disable Done. The screen
        // returned by this type command is what gets checked.
        String screen = device.run("type new_kit_name Plant visit");
        assertTrue(screen, screen.contains("\"A kit with this name already exists\"") && screen.contains("button \"Done\" (disabled)"));
        // Types nothing into the field, so the existing kit is picked from the list below instead
        // of being named again.
        device.run("type new_kit_name");
        device.run("tap Plant visit");
        device.run("tap dialog_fragment_apply_button");
        KitUser.waitForDownload(device, "21");
        KitUser.waitForDownload(device, "22");
        // Two backs leave the document and then the recommended kit, returning to the main screen.
        device.run("back");
        device.run("back");

        device.run("tap Presentation Kits");
        screen = device.run("tap Plant visit");
        assertEquals(AssetsInKitActivity.class, device.top().getClass());
        // The screen order follows the order the documents were added: Drill Catalog first, then
        // Saw Blade Chart.
        assertTrue(screen, screen.indexOf("\"Drill Catalog\"") < screen.indexOf("\"Saw Blade Chart\""));

        device.run("menu Manage");
        device.run("tap Saw Blade Chart");
        // The tap in Manage mode marked Saw Blade Chart, so Move up acts on it.
        screen = device.run("menu Move up");
        assertTrue(screen, screen.indexOf("\"Saw Blade Chart\"") < screen.indexOf("\"Drill Catalog\""));
        device.run("menu Rename");
        device.run("type rename_kit_name Customer demo");
        device.run("tap OK");
        PresentationKit kit = onlyKit();
        assertEquals("Customer demo", kit.getName());
        // The stored order now puts 22 before 21, matching the screen after Move up.
        assertEquals("22", kit.Assets.get(0).getId());
        assertEquals("21", kit.Assets.get(1).getId());

        // The moved document is still the marked one; removing it leaves the other in the kit.
        screen = device.run("menu Remove from kit");
        assertTrue(screen, !screen.contains("\"Saw Blade Chart\"") && screen.contains("\"Drill Catalog\""));
        assertEquals("21", onlyKit().Assets.get(0).getId());
        // onlyKit also asserts that exactly one kit is still stored.
        assertEquals(1, onlyKit().Assets.size());

        device.run("menu Delete kit");
        // button1 is the dialog's positive button. Confirming returns to MainActivity, whose kits
        // section is now empty.
        screen = device.run("tap button1");
        assertEquals(MainActivity.class, device.top().getClass());
        assertTrue(screen, screen.contains("\"No presentation kits\""));
        // The stored kits list must also be empty, so the deletion reached the database and not
        // only the screen.
        assertTrue(new PresentationKitFacade().getAllLocalPresentationKits(RuntimeEnvironment.getApplication()).isEmpty());
    }

    /**
     * Fails the test unless exactly one kit is stored, then returns it. Each call reads from the
     * facade again, so the asserts see what was saved rather than view state.
     */
    private static PresentationKit onlyKit() {
        ArrayList<PresentationKit> kits = new PresentationKitFacade().getAllLocalPresentationKits(RuntimeEnvironment.getApplication());
        assertEquals(1, kits.size());
        return kits.get(0);
    }
}
