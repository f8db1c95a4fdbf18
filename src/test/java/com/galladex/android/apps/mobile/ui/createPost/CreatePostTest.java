/*
 * Opens the post screen for a library, fills in a title and a body with non-ASCII text, and
 * publishes it. It then opens the new document and checks that it runs in the full-screen activity
 * with the title and body intact.
 */
package com.galladex.android.apps.mobile.ui.createPost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galladex.android.apps.mobile.ui.AuxiliaryFullScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.console.Device;

/** A post created in a library opens afterwards, showing its body. */
@RunWith(RobolectricTestRunner.class)
public class CreatePostTest {

    @Test
    public void aPostCreatedInALibraryOpensWithItsBody() throws Exception {
        Device device = PostScreen.openForProductSheets();
        device.run("type edit_text_post_title Booth checklist");
        // Accented, en dash and CJK characters check that the body comes back unchanged in the web
        // content.
        device.run("type edit_text_post_body Bring the demo kit to Zürich – 東京.");
        assertTrue(device.run("tap button_done").contains("Your post is published."));

        String screen = device.run("tap button_open_document");
        assertEquals(AuxiliaryFullScreenActivity.class, device.top().getClass());
        assertTrue(screen, screen.contains("[asset_title] \"Booth checklist\""));
        assertTrue(screen, screen.contains("web \"Bring the demo kit to Zürich – 東京.\""));
    }
}
