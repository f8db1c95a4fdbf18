/*
 * Opens the create-post screen, types a title and then clears it. It checks that the Post button
 * is shown disabled, that tapping it is refused, and that the server's post count is unchanged.
 */
package com.galladex.android.apps.mobile.ui.createPost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.console.Device;
import stubs.server.SharedServer;

/** The title is required: emptied, it turns Post off again and nothing is sent. */
@RunWith(RobolectricTestRunner.class)
public class CreatePostRulesTest {

    @Test
    public void anEmptyTitleCannotBePosted() throws Exception {
        Device device = PostScreen.openForProductSheets();
        int posts = SharedServer.ensureStarted().getStore().all("posts").size();
        device.run("type edit_text_post_title Booth checklist");
        // Typing an empty value leaves the title blank, which is what turns Post off again.
        String screen = device.run("type edit_text_post_title ");
        assertTrue(screen, screen.contains("[button_done] button \"Post\" (disabled)"));

        // The console throws IllegalStateException when a disabled control is tapped; reaching
        // fail means the tap went through.
        try {
            device.run("tap button_done");
            fail("a disabled Post was tapped");
        } catch (IllegalStateException disabled) {
            assertEquals(CreatePostActivity.class, device.top().getClass());
        }
        // The count taken before typing is compared afterwards, so a post sent despite the
        // disabled button would show here.
        assertEquals(posts, SharedServer.ensureStarted().getStore().all("posts").size());
    }
}
