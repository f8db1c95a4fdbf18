/*
 * Two rating scenarios, one per user, each starting from a reset app so that activation runs
 * again. The first rates document 21 with four stars and checks the header count and the value
 * stored for user 1002. The second rates after downloading document 5 and checks that the dialog
 * and header use the ratings the server already holds.
 */
package com.galladex.android.apps.mobile.ui.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galladex.android.apps.mobile.core.SavoApplication;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.console.Device;

/** Rating a document from its menu stores the rating on the server and updates the header. */
@RunWith(RobolectricTestRunner.class)
public class RatingTest {

    /** Each test activates its own user. */
    @Before
    public void resetApp() {
        SavoApplication.getInstance().ResetApp();
    }

    @Test
    public void fourStarsReachTheServerAndTheHeader() throws Exception {
        Device device = DocumentScreen.contosoUser();
        String screen = DocumentScreen.open(device, 21);
        assertTrue(screen, screen.contains("[asset_rating_text] \"Rated by 0\""));

        screen = device.run("menu Rate");
        // The dialog averages the server's ratings, and this document has none yet.
        assertTrue(screen, screen.contains("[average_rating_text] \"Average of 0 ratings\""));
        device.run("tap rating_star_4");
        screen = device.run("tap Rate");

        assertTrue(screen, screen.contains("[asset_rating_text] \"Rated by 1\""));
        JsonObject document = DocumentScreen.server().getStore().get("documents", 21);
        // "_ratings" maps user id to stars, so the entry for 1002 must hold 4.
        assertEquals(4, document.getAsJsonObject("_ratings").get("1002").getAsInt());
    }

    @Test
    public void aDownloadedDocumentKeepsTheServersRatings() throws Exception {
        Device device = DocumentScreen.northwindUser();
        DocumentScreen.open(device, 5);
        DocumentScreen.download(device, 5);

        String screen = device.run("menu Rate");
        // Document 5 arrives from the server with two ratings already, even though it is the
        // downloaded copy.
        assertTrue(screen, screen.contains("[average_rating_text] \"Average of 2 ratings\""));
        device.run("tap rating_star_3");
        screen = device.run("tap Rate");
        // The header must read 2 after this rating, the same count the dialog reported before it.
        assertTrue(screen, screen.contains("[asset_rating_text] \"Rated by 2\""));
    }
}
