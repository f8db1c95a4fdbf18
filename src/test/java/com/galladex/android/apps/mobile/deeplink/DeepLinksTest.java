/*
 * Each test resets the app, activates, and opens links under the site prefix with the Device's
 * open command. open checks the class of the top activity and returns the screen for the content
 * checks. Customize links open a full-screen document and section links open the main screen.
 * Search links open the search screen, and a guide page's links are routed through its
 * WebViewClient. A link no pattern takes is handed out to a browser.
 */
package com.galladex.android.apps.mobile.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.ui.AuxiliaryFullScreenActivity;
import com.galladex.android.apps.mobile.ui.GuideViewActivity;
import com.galladex.android.apps.mobile.ui.main.ActivatedUser;
import com.galladex.android.apps.mobile.ui.main.MainActivity;
import com.galladex.android.apps.mobile.ui.search.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.console.Device;

/**
 * Links of the site opened from another app, for user 1002 (PIN CT7Q, a site without a passcode):
 * each pattern opens its screen with the server's item; a link the app does not show goes out.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinksTest {

    /**
     * Every path the tests open is appended to this prefix.
     */
    private static final String SITE = "savo://www.platform.example/contoso/";

    private static Device launch() throws Exception {
        // Resetting first stops a database left by an earlier test from changing what activation
        // finds.
        SavoApplication.getInstance().ResetApp();
        return ActivatedUser.launch();
    }

    private static String open(Device device, String path, Class<?> screenClass) throws Exception {
        String screen = device.run("open " + SITE + path);
        // The screen text is the assertion message, so a wrong activity shows what did open.
        assertEquals(screen, screenClass, device.top().getClass());
        return screen;
    }

    @Test
    public void aCustomizeLinkOpensItsDocument() throws Exception {
        Device device = launch();
        // Both the Customize/Customize.aspx and the Customize.aspx forms pick the document by its
        // id query value, 22 and 21 here.
        String screen = open(device, "Document/Customize/Customize.aspx?id=22", AuxiliaryFullScreenActivity.class);
        assertTrue(screen, screen.contains("[asset_title] \"Saw Blade Chart\""));
        device.run("back");
        // The extra view parameter must not stop the match.
        screen = open(device, "Document/Customize.aspx?id=21&view=1", AuxiliaryFullScreenActivity.class);
        assertTrue(screen, screen.contains("[asset_title] \"Drill Catalog\""));
    }

    @Test
    public void sectionLinksOpenTheirSectionOfTheMainScreen() throws Exception {
        Device device = launch();
        String screen = open(device, "MyCustomizedDocuments.aspx", MainActivity.class);
        assertTrue(screen, screen.contains("\"Customized Documents\"") && screen.contains("\"Drill Catalog - Austin Depot\""));
        screen = open(device, "Subscription/Activity.aspx", MainActivity.class);
        assertTrue(screen, screen.contains("[subscriptions_header_title] \"Subscriptions\"") && screen.contains("\"Shop tips\""));
        // Here the menu parameter RecentHistory must bring up the Recently Viewed section.
        screen = open(device, "Default.aspx?menu=RecentHistory&menuView=RecentHistoryFingerBoard", MainActivity.class);
        assertTrue(screen, screen.contains("\"Recently Viewed\"") && screen.contains("\"Shop tips\""));
    }

    @Test
    public void searchLinksSearchTheirWords() throws Exception {
        Device device = launch();
        String screen = open(device, "Search/Search.aspx?criteria=drill", SearchActivity.class);
        assertTrue(screen, screen.contains("\"Results for \"drill\"\"") && screen.contains("\"Drill Catalog\""));
        device.run("back");
        // The criteria value is URL-encoded, and c%2B%2B must show decoded as c++.
        screen = open(device, "Search/Search.aspx?criteria=c%2B%2B", SearchActivity.class);
        assertTrue(screen, screen.contains("\"Results for \"c++\"\""));
        device.run("back");
        // The lower-case search/results form is matched as well.
        screen = open(device, "search/results?criteria=concrete", SearchActivity.class);
        assertTrue(screen, screen.contains("\"Which drill for concrete?\""));
        device.run("back");
        screen = open(device, "AdvancedSearch/AdvancedSearch.aspx?criteria=saw", SearchActivity.class);
        assertTrue(screen, screen.contains("\"Results for \"saw\"\"") && screen.contains("\"Saw Blade Chart\""));
    }

    /** A guide link loads the guide's page; a link tapped on it takes the road of an opened link. */
    @Test
    public void aGuideLinkOpensTheGuideAndItsLinksOpenInTheApp() throws Exception {
        Device device = launch();
        open(device, "Interview/Guide.aspx?id=4", GuideViewActivity.class);
        WebView page = (WebView) device.top().findViewById(R.id.webView);
        String url = shadowOf(page).getLastLoadedUrl();
        // The guide loads over https with more query parameters after the id, so only the prefix
        // is checked.
        assertTrue(url, url.startsWith("https://www.platform.example/contoso/Interview/Guide.aspx?id=4&"));

        // Calling shouldOverrideUrlLoading on the shadow's client acts as a tapped link; wait 0
        // then fetches the screen that follows.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://www.platform.example/contoso/Post/Index/43");
        String screen = device.run("wait 0");
        assertEquals(AuxiliaryFullScreenActivity.class, device.top().getClass());
        assertTrue(screen, screen.contains("[asset_title] \"Shop tips\""));
        device.run("back");
        // Back from the opened post returns to MainActivity, not to the guide.
        assertEquals(MainActivity.class, device.top().getClass());

        open(device, "Interview/Guide.aspx?id=4", GuideViewActivity.class);
        page = (WebView) device.top().findViewById(R.id.webView);
        // A link off the site matches no pattern and goes out as a VIEW intent.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://www.vendor-site.example/help");
        screen = device.run("wait 0");
        assertTrue(screen, screen.contains("intent: android.intent.action.VIEW https://www.vendor-site.example/help"));
    }

    /** No pattern takes a multi-tag page, so it is handed to a browser, which the device lacks. */
    @Test
    public void anUnsupportedLinkIsHandedToABrowser() throws Exception {
        Device device = launch();
        String screen = open(device, "Tag/MultiTag.aspx?id=601", MainActivity.class);
        // The device has no browser, so the hand-off ends in an App not found toast while
        // MainActivity stays on top.
        assertTrue(screen, screen.contains("toast: App not found"));
    }
}
