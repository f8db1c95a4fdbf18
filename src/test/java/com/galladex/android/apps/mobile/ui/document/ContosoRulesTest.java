/*
 * Checks document 21's actions for the CT7Q user against its site's rules, using the live options
 * menu and the console's screen text. Before a download, link mail is absent and attachment mail
 * and open-in are off. A download that fails with storage full leaves the header with a status
 * icon and no progress, while after a real download both actions are on. It then checks download
 * latest against an unchanged server copy, the mail intent aimed at the external client with its
 * provider parameters, and that without that client only a toast appears.
 */
package com.galladex.android.apps.mobile.ui.document;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.view.Menu;

import com.galladex.android.apps.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.console.Device;

/**
 * The rules of the Contoso site (no links shared, documents opened in other apps, mail through the
 * Good client) on its catalog: what the menu offers before and after a download, that an empty
 * comment can't be posted, a download that fails, "download latest" of a current copy, and mail
 * through Good.
 */
@RunWith(RobolectricTestRunner.class)
public class ContosoRulesTest {

    @Test
    public void theSiteRulesDecideTheDocumentActions() throws Exception {
        Device device = DocumentScreen.contosoUser();
        DocumentScreen.open(device, 21);

        // No links are shared; a file is sent or opened only once it is on the device.
        Menu menu = menu(device);
        // Link mail is absent from the menu, not just disabled, so findItem returns null.
        assertNull(menu.findItem(R.id.menu_document_email_link));
        assertFalse(menu.findItem(R.id.menu_document_email_attachment).isEnabled());
        assertFalse(menu.findItem(R.id.menu_document_open_in).isEnabled());

        // A comment of blanks offers nothing to post.
        device.run("tap Comments");
        String screen = device.run("type add_comment_edit_text    ");
        // For a comment of spaces the button is not shown at all.
        assertFalse(screen, screen.contains("[add_comment_button]"));

        // A download that fails for want of space gives the header back, with a warning badge.
        device.run("storage full");
        screen = device.run("menu Download");
        // The header is back to its title and author line, with no "% of" progress text left over.
        assertTrue(screen, screen.contains("[asset_icon_status] image") && screen.contains("[asset_sub_title] \"By Lee Park")
                && !screen.contains("% of"));
        device.run("storage free");

        // storage free must come first, or this download would fail as the last one did.
        DocumentScreen.download(device, 21);
        menu = menu(device);
        assertTrue(menu.findItem(R.id.menu_document_email_attachment).isEnabled());
        assertTrue(menu.findItem(R.id.menu_document_open_in).isEnabled());

        // The server has nothing newer.
        device.run("menu Download latest");
        // button1 is the dialog's positive button, confirming the download.
        screen = device.run("tap button1");
        assertTrue(screen, screen.contains("toast: You already have the latest version of this document."));

        // Mail goes to the Good client, with the parameters its provider needs.
        screen = device.run("menu Email as attachment");
        // The stream URI carries itemId=21 and emailClient=good as query parameters for the
        // content provider.
        assertTrue(screen, screen.contains("intent: android.intent.action.SEND type=application/*"
                + " android.intent.extra.STREAM=content://com.galladex.android.apps.mobile.provider/file?itemId=21&emailClient=good"
                + "  (the app reads "));
        // Without the Good client nothing is sent.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .removeActivity(new ComponentName("com.good.android.gfe", "com.good.android.gfe.MainActivity"));
        // With the client's activity removed from the package manager, the app shows a toast and
        // sends no intent.
        screen = device.run("menu Email as attachment");
        assertTrue(screen, screen.contains("toast: Good not found") && !screen.contains("intent:"));
    }

    /** The options menu as it stands now. */
    private static Menu menu(Device device) throws Exception {
        // Invalidating and then running wait 0 lets the menu be rebuilt before it is read, so
        // enabled states reflect the download just done.
        device.top().invalidateOptionsMenu();
        device.run("wait 0");
        return shadowOf(device.top()).getOptionsMenu();
    }
}
