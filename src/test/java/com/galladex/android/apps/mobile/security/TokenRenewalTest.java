/*
 * Both tests activate a user with a code and passcode, then make the shared stub server's store
 * expire access tokens before driving a site-settings refresh from the App Info drawer item. The
 * first test checks several things: the token was replaced by one the store maps to user 1001, a
 * tenant property set on the store after expiry reached the saved user details, and the saved
 * passcode hash is unchanged, so a restart shows the Log in screen. The second test also has the
 * store renew the app's stored renewal token before the refresh. Afterwards the app holds no
 * token, and a restart goes through activation again to the main screen.
 */
package com.galladex.android.apps.mobile.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.database.facade.SavoDAODatabaseHelper;
import com.galladex.android.apps.mobile.ui.SlidingOverlayActivity;
import com.galladex.android.apps.mobile.ui.main.ActivatedUser;
import com.galladex.android.apps.mobile.ui.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.console.Device;
import stubs.server.SharedServer;
import stubs.server.Store;

/**
 * A call refused with 401 renews the token through Authentication/Renew and is made again; the
 * passcode stays, so the next start still asks for it. A refused renewal fails every call that
 * waited for it.
 */
@RunWith(RobolectricTestRunner.class)
public class TokenRenewalTest {

    /** Each test activates its own user. */
    @Before
    public void resetApp() {
        SavoApplication.getInstance().ResetApp();
    }

    @Test
    public void anExpiredTokenIsRenewedAndTheCallReplayedKeepingThePasscode() throws Exception {
        Device device = ActivatedUser.launchWithPasscode("NW4K", "2580");
        SavoApplication app = SavoApplication.getInstance();
        // Kept so the test can prove afterwards that renewal replaced the token rather than
        // reusing it.
        String expired = app.getToken();

        Store store = SharedServer.ensureStarted().getStore();
        store.expireAccessTokens();
        // The refresh's calls are refused, renewed and replayed: the site's new setting arrives.
        store.get("tenants", 1).addProperty("MobileOpenAssetsInExternalApplication", true);
        device.run("menu home");
        device.run("scroll main_drawer_list");
        device.run("tap App Info");
        device.run("tap Refresh site settings");

        assertEquals(SlidingOverlayActivity.class, device.top().getClass());
        assertNotNull(app.getToken());
        // A new token alone is not enough; the store must still map it to the same user, 1001.
        assertNotEquals(expired, app.getToken());
        assertEquals(1001, store.userForToken(app.getToken()).get("Id").getAsInt());
        assertTrue(app.getDaoDataProvider().ReadUserDetails().Tenant.MobileOpenAssetsInExternalApplication);
        // The passcode is compared by its hash, so renewal must leave the stored hash for 2580 as
        // it was.
        assertEquals(SavoDAODatabaseHelper.getHash("2580"), app.getPasscode());

        assertTrue(device.run("restart").contains("\"Log in\""));
    }

    @Test
    public void aRefusedRenewalFailsEveryWaitingCallSoTheAppCanBeActivatedAgain() throws Exception {
        Device device = ActivatedUser.launchWithPasscode("NW4K", "2580");
        SavoApplication app = SavoApplication.getInstance();
        Store store = SharedServer.ensureStarted().getStore();
        store.expireAccessTokens();
        // The store renews with the app's own stored renewal token before the app gets the chance,
        // and the test then expects the app to end with no token.
        store.renew(app.getDaoDataProvider().ReadUserSecurityDetails().getRenewalToken());
        device.run("menu home");
        device.run("scroll main_drawer_list");
        device.run("tap App Info");
        device.run("tap Refresh site settings");
        // With no token left, the restart below starts at activation instead of the Log in screen.
        assertNull(app.getToken());

        device.run("restart");
        // These are the same activation steps as a first launch: tap activate, type the code, then
        // type the passcode twice.
        device.run("tap activate_button");
        device.run("type pins_edit_text NW4K");
        device.run("type pins_edit_text 2580");
        device.run("type pins_edit_text 2580");
        assertEquals(MainActivity.class, device.top().getClass());
    }
}
