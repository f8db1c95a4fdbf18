/*
 * Shared helpers that the document tests call in a fixed order. A user is activated first with
 * contosoUser or northwindUser, then open drives the device to the detail host through a document
 * link, and download, waitFor and detail act on whatever that host shows. Every helper works on
 * the same Device, reading its top activity and the text dump that each run command returns, so
 * calls must follow the screen flow; download, for instance, assumes the document is already open.
 * A failed check ends the test through a JUnit assertion, not through a return value.
 */
package com.galladex.android.apps.mobile.ui.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.core.cache.DownloadProgressStatus;
import com.galladex.android.apps.mobile.database.facade.DownloadedItemsFacade;
import com.galladex.android.apps.mobile.model.IDownloadableItem;
import com.galladex.android.apps.mobile.ui.AuxiliaryFullScreenActivity;
import com.galladex.android.apps.mobile.ui.PinActivity;
import com.galladex.android.apps.mobile.ui.main.ActivatedUser;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import stubs.console.Device;
import stubs.server.ApiServer;
import stubs.server.SharedServer;

/**
 * What the document tests share: activating one of the seed's users from the splash page, and
 * opening a document as a person does, through the link to it (the detail host
 * AuxiliaryFullScreenActivity shows the document of that id).
 */
final class DocumentScreen {

    /** The passcode the Northwind user sets up after activation. */
    static final String PASSCODE = "2580";

    /**
     * Private constructor, so the class only serves its static helpers.
     */
    private DocumentScreen() {
    }

    /**
     * User 1002 of Contoso (PIN CT7Q): no passcode, documents may be opened in other apps but not
     * shared as links, mail goes through the Good client. Lands on the main screen.
     */
    static Device contosoUser() throws Exception {
        return ActivatedUser.launch();
    }

    /**
     * User 1001 of Northwind (PIN NW4K): sets up a passcode; links may be emailed, documents may
     * not be opened in other apps, flagged ones stay off the device. Lands on the main screen.
     */
    static Device northwindUser() throws Exception {
        // Activation types the PIN and then this passcode twice, once to create it and once to
        // confirm it.
        return ActivatedUser.launchWithPasscode("NW4K", PASSCODE);
    }

    /**
     * Opens the document through its link (entering the passcode when the site asks for it) and
     * returns the screen once it is shown.
     */
    static String open(Device device, int documentId) throws Exception {
        String screen = device.run("open savo://www.platform.example/Document/Document.aspx?id=" + documentId);
        // The passcode prompt appears only when the site requires one; for contosoUser the detail
        // host stays on top and the dump from the link is returned as it is.
        if (device.top() instanceof PinActivity) {
            screen = device.run("type pins_edit_text " + PASSCODE);
        }
        // Fails the test unless the detail host ends up on top, whether or not the passcode step
        // ran.
        assertEquals(AuxiliaryFullScreenActivity.class, device.top().getClass());
        return screen;
    }

    /** The detail fragment the host shows. */
    static Fragment detail(Device device) {
        return ((FragmentActivity) device.top()).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Lets time pass until the screen holds the text; the screen then. */
    static String waitFor(Device device, String text) throws Exception {
        String screen = device.run("screen");
        // Polls at most 20 times with one "wait 1" per round and stops as soon as the dump holds
        // the text; on a timeout the assert below fails and shows the last dump as its message.
        for (int i = 0; i < 20 && !screen.contains(text); i++) {
            screen = device.run("wait 1");
        }
        assertTrue(screen, screen.contains(text));
        return screen;
    }

    /** Downloads the open document from its menu and waits until it is on the device. */
    static IDownloadableItem download(Device device, int documentId) throws Exception {
        device.run("menu Download");
        // The menu label turns to "Download latest" once the file is stored, so that label is the
        // signal to stop waiting.
        waitFor(device, "Download latest");
        // The record is looked up by the document id as a string, so 21 becomes "21".
        IDownloadableItem stored = new DownloadedItemsFacade().getDownloadedItem(RuntimeEnvironment.getApplication(),
                String.valueOf(documentId));
        assertEquals(DownloadProgressStatus.COMPLETED, stored.getDownloadStatus());
        return stored;
    }

    /** The stand-in server the device talks to. */
    static ApiServer server() throws IOException {
        // Tests read the server's store through this to check what the app sent, as the rating and
        // comment checks do.
        return SharedServer.ensureStarted();
    }
}
