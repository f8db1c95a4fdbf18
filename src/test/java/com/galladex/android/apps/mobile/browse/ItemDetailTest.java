/*
 * Phone-sized test that opens one link per item type under the same site prefix. For each it
 * checks both the fragment the item host chose and text from the fetched item. The open helper
 * builds the link from SITE and a path, asserts the host and fragment classes, then goes back so
 * every link starts from the main screen. The screen text it returns was captured before going
 * back.
 */
package com.galladex.android.apps.mobile.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.ui.AuxiliaryFullScreenActivity;
import com.galladex.android.apps.mobile.ui.document.phone.DocumentDetailPhoneFragment;
import com.galladex.android.apps.mobile.ui.main.ActivatedUser;
import com.galladex.android.apps.mobile.ui.post.phone.PostDetailPhoneFragment;
import com.galladex.android.apps.mobile.ui.question.QuestionDetailFragment;
import com.galladex.android.apps.mobile.ui.user.UserProfileFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.console.Device;

/**
 * A link to a document, a post, a question or a person opens the full screen item host, which
 * fetches the item by its id and shows the detail screen of its type.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemDetailTest {

    /**
     * Every path below is appended directly to this prefix, so the prefix must end with a slash.
     */
    private static final String SITE = "savo://www.platform.example/contoso/";

    @Test
    public void linksOpenEachKindOfItemByItsId() throws Exception {
        Device device = ActivatedUser.launch();

        String screen = open(device, "Document/Document.aspx?id=22", DocumentDetailPhoneFragment.class);
        assertTrue(screen, screen.contains("[asset_title] \"Saw Blade Chart\"") && screen.contains("[title_text_view] \"Document\""));

        screen = open(device, "Post/Index/43", PostDetailPhoneFragment.class);
        assertTrue(screen, screen.contains("[asset_title] \"Shop tips\"") && screen.contains("\"Store blades dry.\""));

        screen = open(device, "Question/Index/65", QuestionDetailFragment.class);
        assertTrue(screen, screen.contains("\"Which drill for concrete?\"") && screen.contains("\"Asked by Lee Park, Apr 20, 2024\""));

        // Id 1002 is the user the browsing tests activate as, so this opens that user's own
        // profile.
        screen = open(device, "User/User.aspx?id=1002&view=Profile", UserProfileFragment.class);
        assertTrue(screen, screen.contains("[user_display_name] \"Lee Park\"") && screen.contains("[title_text_view] \"Profile\""));
    }

    private static String open(Device device, String path, Class<?> detailClass) throws Exception {
        String screen = device.run("open " + SITE + path);
        assertEquals(AuxiliaryFullScreenActivity.class, device.top().getClass());
        assertEquals(detailClass, ((FragmentActivity) device.top()).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container).getClass());
        // Back runs after the screen text is captured, so the returned text describes the detail
        // and the next call starts where this one did.
        device.run("back");
        return screen;
    }
}
