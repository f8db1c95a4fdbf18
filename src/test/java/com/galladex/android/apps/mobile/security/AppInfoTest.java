/*
 * Opens App Info from the drawer and checks what it shows and does. The version row is compared
 * with the versionName the package manager reports, so the check holds for any build. The avatar
 * is found by row position, which depends on the row order. Changing the tenant on the shared
 * server and tapping Refresh site settings shows that SiteSettingsHandler picks up server changes
 * while the app runs.
 */
package com.galladex.android.apps.mobile.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.ui.AuxiliaryFullScreenActivity;
import com.galladex.android.apps.mobile.ui.SlidingOverlayActivity;
import com.galladex.android.apps.mobile.ui.helper.SiteSettingsHandler;
import com.galladex.android.apps.mobile.ui.main.ActivatedUser;
import com.galladex.android.apps.mobile.ui.view.UserImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.console.Device;
import stubs.server.SharedServer;

/**
 * App Info, from the main screen's drawer, shows the version, the site, the user with the
 * avatar and the privacy policy, clears the image cache and refreshes the site settings.
 */
@RunWith(RobolectricTestRunner.class)
public class AppInfoTest {

    @Test
    public void appInfoShowsTheAppSiteAndUserAndRefreshesTheSite() throws Exception {
        Device device = ActivatedUser.launchWithPasscode("NW4K", "2580");
        device.run("menu home");
        device.run("scroll main_drawer_list");
        String screen = device.run("tap App Info");

        assertEquals(SlidingOverlayActivity.class, device.top().getClass());
        String version = device.top().getPackageManager().getPackageInfo(device.top().getPackageName(), 0).versionName;
        assertTrue(screen, screen.contains("[fieldLabelText] \"Version\"") && screen.contains("[fieldValueText] \"" + version + "\""));
        assertTrue(screen, screen.contains("[fieldValueText] \"Northwind Medical\""));
        assertTrue(screen, screen.contains("[fieldValueText] \"Dana Reyes\""));
        // The rows: version, site, user (with the avatar), privacy policy.
        ViewGroup rows = (ViewGroup) device.top().findViewById(R.id.appInfoView);
        // Index 2 is the user row, so adding or reordering rows above it breaks this lookup.
        UserImageView avatar = (UserImageView) rows.getChildAt(2).findViewById(R.id.fieldValueIcon);
        assertEquals(View.VISIBLE, avatar.getVisibility());

        // The policy opens through an ACTION_VIEW intent, which shows in the console output rather
        // than as a new activity.
        assertTrue(device.run("tap Privacy Policy").contains("intent: android.intent.action.VIEW https://www.vendor-site.example/mobile/privacy.php"));
        assertTrue(device.run("tap Clear image cache").contains("toast: Image cache"));

        // This changes the server record directly, so the app can only learn of it through the
        // refresh tap below.
        SharedServer.ensureStarted().getStore().get("tenants", 1).addProperty("MobileOpenAssetsInExternalApplication", true);
        device.run("tap Refresh site settings");
        // Reads the tenant back from SiteSettingsHandler, so true here means the refresh fetched
        // the settings again.
        assertTrue(SiteSettingsHandler.getInstance(device.top()).getTenant().MobileOpenAssetsInExternalApplication);

        device.run("tap Dana Reyes");
        assertEquals(AuxiliaryFullScreenActivity.class, device.top().getClass());
        // The user's full-screen page is recognised by its display-name view being present.
        assertNotNull(device.top().findViewById(R.id.user_display_name));
    }
}
