/*
 * Each test signs a user in through DocumentScreen, opens a document by id, and reads the Comments
 * tab from the device's screen dump. One test reads the single comment on document 21, adds
 * another, and checks both the header count and the store, where the new row is owned by user
 * 1002. The other test seeds 26 comments on document 22 and scrolls the list to its end, expecting
 * all 26 rows to be shown.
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

import java.util.List;

import stubs.console.Device;
import stubs.server.Store;

/**
 * The comments tab lists a document's comments, page by page, and a comment added there reaches
 * the server.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

    /** Each test activates its own user. */
    @Before
    public void resetApp() {
        SavoApplication.getInstance().ResetApp();
    }

    @Test
    public void aCommentIsReadAndAnotherAdded() throws Exception {
        Device device = DocumentScreen.contosoUser();
        DocumentScreen.open(device, 21);

        String screen = device.run("tap Comments");
        assertTrue(screen, screen.contains("[commentsHeaderText] \"1 comment\""));
        assertTrue(screen, screen.contains("\"The 18 V models are in stock again.\""));

        device.run("type add_comment_edit_text Bring the 18 V kit to site visits.");
        screen = device.run("tap add_comment_button");
        assertTrue(screen, screen.contains("[commentsHeaderText] \"2 comments\""));
        // Row 0 holds the comment just added, so the list puts the newest comment on top.
        assertTrue(screen, screen.contains("0: [commentTextView] button \"Bring the 18 V kit to site visits.\""));

        List<JsonObject> stored = DocumentScreen.server().getStore().where("comments", "_on", "documents/21");
        assertEquals(2, stored.size());
        // The test expects the store to list the added comment after the one already there.
        JsonObject added = stored.get(1);
        assertEquals(1002, added.get("_owner").getAsInt());
        assertTrue(added.get("Body").getAsString(), added.get("Body").getAsString().contains("Bring the 18 V kit to site visits."));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageOfComments() throws Exception {
        Device device = DocumentScreen.contosoUser();
        for (int i = 1; i <= 26; i++) {
            JsonObject comment = new JsonObject();
            comment.addProperty("Body", "Note " + i);
            // Each comment is dated i minutes after a fixed start, so Note 1 is the oldest and
            // Note 26 the newest.
            comment.addProperty("CreatedDate", Store.apiDate(1714035600000L + i * 60000L));
            comment.addProperty("_on", "documents/22");
            comment.addProperty("_owner", 1002);
            DocumentScreen.server().getStore().add("comments", comment);
        }
        DocumentScreen.open(device, 22);
        device.run("tap Comments");

        String screen = device.run("scroll commentsList");
        // Seeing all 26 rows, including Note 1 (the oldest), shows that scrolling to the end
        // fetched the comments beyond the first page.
        assertTrue(screen, screen.contains("[commentsList] list (26 rows)"));
        assertTrue(screen, screen.contains("\"Note 1\""));
    }
}
