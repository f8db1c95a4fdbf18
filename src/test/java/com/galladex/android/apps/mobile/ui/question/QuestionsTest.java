/*
 * Holds end-to-end tests of the questions section. Each test starts with start, which resets the
 * app and activates user 1001 through ActivatedUser with a PIN and passcode. Tests read counts
 * from the server's Store before or after driving the device, so the expected numbers follow
 * whatever the store holds rather than fixed values. Screen text is matched against the console's
 * dump, and the records the app posts are found in the store by fields such as _owner, _topic or
 * _question.
 */
package com.galladex.android.apps.mobile.ui.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.core.SavoPreferences;
import com.galladex.android.apps.mobile.ui.PinActivity;
import com.galladex.android.apps.mobile.ui.main.ActivatedUser;
import com.galladex.android.apps.mobile.ui.main.MainActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubs.console.Device;
import stubs.server.SharedServer;
import stubs.server.Store;

/**
 * The questions section on a phone, for user 1001 (PIN NW4K, tenant 1, a passcode tenant) against
 * the stand-in server, which keeps what is asked, replied and rated.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionsTest {

    /**
     * The tenant's passcode. open types it again whenever a link brings up PinActivity.
     */
    private static final String PASSCODE = "5821";
    /**
     * Matches the _owner field on the user's questions and replies in the store, and the id used
     * in the profile links.
     */
    private static final int USER = 1001;

    /**
     * Activates a new install and leaves the main screen showing. The tests of the class share the
     * app's database, so the app is reset first, as a new install would be.
     */
    static Device start() throws Exception {
        // The reset keeps data saved by a previous test in the shared database from being shown in
        // place of fresh server data.
        SavoApplication.getInstance().ResetApp();
        return ActivatedUser.launchWithPasscode("NW4K", PASSCODE);
    }

    /** Opens the questions section from the drawer: the topics list. */
    static Device openQuestions() throws Exception {
        Device device = start();
        device.run("menu home");
        device.run("wait 1");
        device.run("tap Questions");
        return device;
    }

    static Store store() throws Exception {
        // Starts the shared server if needed and returns its store. Changes made through it here
        // are what the app later reads from the server.
        return SharedServer.ensureStarted().getStore();
    }

    /** How many questions the user has replied to, as users/@me/QuestionsRepliedCount counts them. */
    static int repliedCount(Store store) {
        // A set of question ids counts each question once. For example, replies to questions 62,
        // 62 and 63 give 2.
        Set<String> questions = new HashSet<String>();
        for (JsonObject reply : store.where("replies", "_owner", USER)) {
            questions.add(reply.get("_question").getAsString());
        }
        return questions.size();
    }

    @Test
    public void aQuestionAskedFromTheTopicsIsCountedAndListedInItsTopic() throws Exception {
        Store store = store();
        // Counts are taken from the store before the app starts, so the expectations include
        // questions that other tests may have added.
        int asked = store.where("questions", "_owner", USER).size();
        int inCardiology = store.where("questions", "_topic", 101).size();
        Device device = openQuestions();
        String screen = device.run("screen");
        assertTrue(screen, screen.contains("\"Questions I've asked (" + asked + ")\""));
        assertTrue(screen, screen.contains("\"Questions I've replied to (" + repliedCount(store) + ")\""));
        // Topic 101 is shown as Cardiology, so its count is the number of stored questions with
        // _topic 101.
        assertTrue(screen, screen.contains("\"Cardiology (" + inCardiology + ")\""));

        // The ask screen offers the topics one may ask in, Cardiology first.
        device.run("menu menu_ask_questions");
        device.run("type edit_text_question_action Are there 3 mm stents?");
        screen = device.run("tap button_question_action_post");
        // Posting returns to the topics list, with both the asked count and the Cardiology count
        // raised by one.
        assertTrue(screen, screen.contains("\"Questions I've asked (" + (asked + 1) + ")\""));
        assertTrue(screen, screen.contains("\"Cardiology (" + (inCardiology + 1) + ")\""));

        List<JsonObject> stored = store.where("questions", "Title", "Are there 3 mm stents?");
        // Exactly one stored question carries the new title, and it is filed under topic 101 and
        // owned by the user.
        assertEquals(1, stored.size());
        assertEquals(101, stored.get(0).get("_topic").getAsInt());
        assertEquals(USER, stored.get(0).get("_owner").getAsInt());
        screen = device.run("tap Cardiology");
        assertTrue(screen, screen.contains("[titleText] \"Are there 3 mm stents?\""));
    }

    @Test
    public void aTopicsQuestionsPageInAsTheListScrollsAndMyListsShowMine() throws Exception {
        Store store = store();
        // Topic 102 is shown as Orthopedics. It must hold more than 25 questions, or the 26-row
        // check below fails.
        int inOrthopedics = store.where("questions", "_topic", 102).size();
        Device device = openQuestions();
        String screen = device.run("tap Orthopedics");
        assertTrue(screen, screen.contains("\"" + inOrthopedics + " items\""));
        ListView list = (ListView) device.top().findViewById(R.id.master_listview);
        // The first page of 25, and the row that loads the next page when it comes into view.
        assertEquals(26, list.getCount());
        device.run("scroll master_listview");
        // One scroll loads the remaining questions and drops the loading row, so the count equals
        // the topic's total.
        assertEquals(inOrthopedics, list.getCount());

        device.run("back");
        screen = device.run("tap Questions I've replied to");
        // The replied list's item count uses the same distinct-question count as repliedCount.
        assertTrue(screen, screen.contains("\"" + repliedCount(store) + " items\""));
        assertTrue(screen, screen.contains("\"Is there a pricing tier for clinics?\""));
        device.run("back");
        screen = device.run("tap Questions I've asked");
        // The asked count is read from the store after the earlier steps, so it includes any
        // question added by another test.
        assertTrue(screen, screen.contains("\"" + store.where("questions", "_owner", USER).size() + " items\""));
    }

    @Test
    public void aQuestionShowsItsRepliesAndPagesInTheRest() throws Exception {
        // Sam answers the knee implant question 30 times, a day apart.
        Store store = store();
        // Adds thirty replies to question 63 by user 1003, each dated 86,400,000 ms, one day,
        // after the one before, so Answer 30 is the newest.
        for (int i = 1; i <= 30; i++) {
            JsonObject reply = new JsonObject();
            reply.addProperty("Body", "<p>Answer " + i + "</p>");
            reply.addProperty("CreatedDate", Store.apiDate(1716000000000L + i * 86400000L));
            reply.addProperty("ModifiedDate", Store.apiDate(1716000000000L + i * 86400000L));
            reply.addProperty("_question", 63);
            reply.addProperty("_owner", 1003);
            store.add("replies", reply);
        }
        Device device = openQuestions();
        device.run("tap Orthopedics");
        String screen = device.run("tap How is the knee implant sterilized?");
        assertTrue(screen, screen.contains("\"30 replies\""));
        // Replies are listed newest first, so Answer 30 is on the first page.
        assertTrue(screen, screen.contains("\"Answer 30\""));
        // The replies come 25 to a page; the list's last row loads the next page, and scrolling
        // on shows the end of it.
        device.run("scroll list_view_question_replies");
        // The first scroll brings the loading row into view and fetches the remaining five
        // replies. The second scroll moves to the end of the list, where Answer 1, the oldest,
        // sits.
        screen = device.run("scroll list_view_question_replies");
        ListView replies = (ListView) device.top().findViewById(R.id.list_view_question_replies);
        // All 30 replies plus one further row, with no loading row left.
        assertEquals(1 + 30, replies.getCount());
        assertTrue(screen, screen.contains("\"Answer 1\""));
    }

    @Test
    public void aReplyIsPostedAndShownFirstAmongTheReplies() throws Exception {
        Store store = store();
        // Counted before posting, because question 62 may already have replies from the store's
        // data or earlier tests.
        int replies = store.where("replies", "_question", 62).size();
        Device device = openQuestions();
        device.run("tap Cardiology");
        device.run("tap Is there a pricing tier for clinics?");
        device.run("tap button_reply_to_question");
        device.run("type edit_text_question_action Ask Finance for the clinic sheet.");
        String screen = device.run("tap button_question_action_post");
        // After posting, the app returns to MainActivity showing the question, with its reply
        // count raised by one.
        assertEquals(MainActivity.class, device.top().getClass());
        assertTrue(screen, screen.contains("\"" + (replies + 1) + " replies\""));
        // The new reply is at row 1 of the replies list in the dump.
        assertTrue(screen, screen.contains("1: [commentTextView] button \"Ask Finance for the clinic sheet.\""));

        List<JsonObject> stored = store.where("replies", "_question", 62);
        // The last reply the store lists for question 62 is taken as the one just posted.
        JsonObject reply = stored.get(stored.size() - 1);
        assertEquals(USER, reply.get("_owner").getAsInt());
        // Checked with contains, so markup around the posted text still passes.
        assertTrue(reply.get("Body").getAsString().contains("Ask Finance for the clinic sheet."));
    }

    @Test
    public void aRatingIsKeptByTheServerAndTheNewAverageShows() throws Exception {
        Device device = openQuestions();
        device.run("tap Cardiology");
        device.run("tap What sizes does the stent family come in?");
        device.run("menu menu_rate_question");
        device.run("tap rating_star_2");
        String screen = device.run("tap dialog_fragment_apply_button");
        assertTrue(screen, screen.contains("toast: Thanks, your rating was saved."));

        // Question 61 was rated 4 by Sam; Dana's 2 makes the average 3 of 2 ratings.
        JsonObject ratings = store().get("questions", 61).getAsJsonObject("_ratings");
        // The user's rating is stored in the question's _ratings object under the user's id as a
        // string key.
        assertEquals(2, ratings.get(String.valueOf(USER)).getAsInt());
        // Adds up every rating and divides with integer division to match the whole-star value the
        // bar shows. For ratings 4 and 2, the sum 6 over 2 ratings gives 3.
        int sum = 0;
        for (Map.Entry<String, JsonElement> rating : ratings.entrySet()) {
            sum += rating.getValue().getAsInt();
        }
        RatingBar average = (RatingBar) device.top().findViewById(R.id.rating_bar_question_rating);
        assertEquals(sum / ratings.size(), (int) average.getRating());
        // The rated-by text counts one entry per key, and a JSON object has one key per user.
        assertEquals("Rated by " + ratings.size(), ((TextView) device.top().findViewById(R.id.text_view_rated_by_count)).getText().toString());
    }

    @Test
    public void theQuestionsLinkIsHandedToTheMailApp() throws Exception {
        Device device = openQuestions();
        device.run("tap Cardiology");
        device.run("tap What sizes does the stent family come in?");
        String screen = device.run("menu menu_email_question_link");
        // The app wraps a plain-text SEND intent in a chooser. The shared text carries the
        // question title and the question's web address with id 61.
        assertTrue(screen, screen.contains("intent: android.intent.action.CHOOSER"));
        assertTrue(screen, screen.contains("android.intent.action.SEND type=text/plain"));
        assertTrue(screen, screen.contains("What sizes does the stent family come in?"));
        assertTrue(screen, screen.contains("https://www.platform.example/northwind/Question/Index/61"));
    }

    @Test
    public void linksToTheForumATopicAndMyQuestionsAndRepliesOpenTheQuestions() throws Exception {
        Device device = start();
        // Links use the app's own scheme with a site path. The four cases cover a topic, the
        // user's replies filter, the user's questions filter and the forum root.
        String site = "savo://www.platform.example/northwind/";
        String screen = open(device, site + "Topic/Index/102");
        assertTrue(screen, screen.contains("[text_view_action_bar_title] \"Orthopedics\""));
        assertTrue(screen, screen.contains("\"How is the knee implant sterilized?\""));
        // The id parameter is the user's own id, so these links open the user's own lists.
        screen = open(device, site + "User/User.aspx?id=1001&view=Comments&filter=Replies");
        assertTrue(screen, screen.contains("[text_view_action_bar_title] \"Questions I've replied to\""));
        screen = open(device, site + "User/User.aspx?id=1001&view=Questions");
        assertTrue(screen, screen.contains("[text_view_action_bar_title] \"Questions I've asked\""));
        screen = open(device, site + "Forum");
        // The forum root opens the topics list, which is recognised here by the start of its count
        // lines.
        assertTrue(screen, screen.contains("\"Questions I've asked ("));
        assertTrue(screen, screen.contains("\"Orthopedics ("));
    }

    /** Opens a link from another app; a passcode tenant asks for the passcode first. */
    private static String open(Device device, String url) throws Exception {
        String screen = device.run("open " + url);
        // Whether PinActivity shows is read from the device rather than assumed, so the helper
        // works in either case. In both cases the link must end on MainActivity.
        if (device.top() instanceof PinActivity) {
            screen = device.run("type pins_edit_text " + PASSCODE);
        }
        assertEquals(MainActivity.class, device.top().getClass());
        return screen;
    }

    @Test
    public void aBlankQuestionCannotBePostedAndTheDemoCannotAsk() throws Exception {
        Device device = openQuestions();
        device.run("menu menu_ask_questions");
        TextView post = (TextView) device.top().findViewById(R.id.button_question_action_post);
        device.run("type edit_text_question_action    ");
        // A field holding only spaces keeps Post disabled, so whitespace counts as blank.
        assertFalse(post.isEnabled());
        device.run("type edit_text_question_action A real question?");
        assertTrue(post.isEnabled());
        // Back leaves the ask screen before demo status is switched on.
        device.run("back");

        SavoPreferences preferences = new SavoPreferences(RuntimeEnvironment.getApplication());
        // Demo status is set in preferences directly and cleared in finally, so later tests that
        // share the app's preferences are not left in demo mode.
        preferences.setDemoStatus(true);
        try {
            device.run("tap Orthopedics");
            device.run("menu");
            // The options menu is read from the activity's shadow after the menu command; in demo
            // mode its ask item must be disabled.
            assertFalse(shadowOf(device.top()).getOptionsMenu().findItem(R.id.menu_ask_questions).isEnabled());
        } finally {
            preferences.setDemoStatus(false);
        }
    }
}
