/*
 * Opens post 43 through its link and checks three features a post shares with documents: adding a
 * comment, rating and the tags tab. Each action is confirmed both on screen and in the server's
 * store. There, comments are found by their "_on" key, and ratings are kept per user id under
 * "_ratings".
 */
package com.galladex.android.apps.mobile.ui.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubs.console.Device;

/** A post's detail has the same comments, rating and tags as a document's. */
@RunWith(RobolectricTestRunner.class)
public class PostDetailTest {

    @Test
    public void aPostIsCommentedRatedAndShowsItsTags() throws Exception {
        Device device = DocumentScreen.contosoUser();
        // Posts are opened with a link of their own rather than DocumentScreen.open, so no
        // passcode step or host check runs here.
        String screen = device.run("open savo://www.platform.example/Post/Index/43");
        assertTrue(screen, screen.contains("[asset_title] \"Shop tips\"") && screen.contains("web \"Store blades dry.\""));

        device.run("tap Comments");
        device.run("type add_comment_edit_text Oil them too.");
        screen = device.run("tap add_comment_button");
        assertTrue(screen, screen.contains("[commentsHeaderText] \"1 comment\"") && screen.contains("\"Oil them too.\""));
        List<JsonObject> comments = DocumentScreen.server().getStore().where("comments", "_on", "posts/43");
        // Exactly one stored comment shows the tap posted it once.
        assertEquals(1, comments.size());

        device.run("menu Rate");
        device.run("tap rating_star_5");
        screen = device.run("tap Rate");
        assertTrue(screen, screen.contains("[asset_rating_text] \"Rated by 1\""));
        // The rating is stored under user id 1002, the one contosoUser activates, with the chosen
        // star as its value.
        assertEquals(5, DocumentScreen.server().getStore().get("posts", 43).getAsJsonObject("_ratings").get("1002").getAsInt());

        screen = device.run("tap Tags");
        assertTrue(screen, screen.contains("0: [tag_name_text] \"Drills\""));
    }
}
