/*
 * Compares the options menus of two documents seen by the northwindUser. Document 1 offers
 * download and the email link but not open-in, while flagged document 8 keeps only the email link
 * and rate. The menu helper forces the activity to rebuild its options menu and reads it through
 * Robolectric's shadow, so each check sees the menu of the document now on top. Finally, document
 * 8's info tab must show the flag label.
 */
package com.galladex.android.apps.mobile.ui.document;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;

import com.galladex.android.apps.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.console.Device;

/**
 * The rules of the Northwind site (links may be shared, documents stay in the app, flagged ones
 * stay off the device): a flagged document can only be linked and rated, and its info shows the
 * flag.
 */
@RunWith(RobolectricTestRunner.class)
public class NorthwindRulesTest {

    @Test
    public void aFlaggedDocumentIsOnlyLinkedAndRated() throws Exception {
        Device device = DocumentScreen.northwindUser();
        DocumentScreen.open(device, 1);
        Menu menu = menu(device);
        assertNotNull(menu.findItem(R.id.menu_document_download));
        assertNotNull(menu.findItem(R.id.menu_document_email_link));
        // Open-in is missing even for the unflagged document, because this user's site keeps
        // documents inside the app.
        assertNull(menu.findItem(R.id.menu_document_open_in));

        // Back closes the first document before the second one is opened.
        device.run("back");
        DocumentScreen.open(device, 8);
        menu = menu(device);
        assertNull(menu.findItem(R.id.menu_document_download));
        assertNull(menu.findItem(R.id.menu_document_add_to_kit));
        assertNull(menu.findItem(R.id.menu_document_email_attachment));
        assertNull(menu.findItem(R.id.menu_document_open_in));
        assertNotNull(menu.findItem(R.id.menu_document_email_link));
        assertNotNull(menu.findItem(R.id.menu_document_rate));

        // The flag must also appear as a label on the info tab.
        String screen = device.run("tap Info");
        assertTrue(screen, screen.contains("[flag_label] \"Under review\""));
    }

    /** The options menu as it stands now. */
    private static Menu menu(Device device) throws Exception {
        // Invalidating and then running "wait 0" lets the pending menu rebuild run before the
        // shadow is read, so the menu reflects the current document.
        device.top().invalidateOptionsMenu();
        device.run("wait 0");
        return shadowOf(device.top()).getOptionsMenu();
    }
}
