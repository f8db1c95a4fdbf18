/*
 * Stores a security record through the DAO, drops the in-memory token, and checks that the getters
 * read the values back from the database, with the passcode held as its hash. ResetApp must then
 * leave no token.
 */
package com.galladex.android.apps.mobile.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galladex.android.apps.mobile.database.facade.SavoDAODatabaseHelper;
import com.galladex.android.apps.mobile.model.UserSecurity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The session token and passcode outlive the application object through the database. */
@RunWith(RobolectricTestRunner.class)
public class SavoApplicationTest {

    @Test
    public void aSavedTokenReadsBackAfterARestartAndResetAppForgetsIt() throws Exception {
        SavoApplication app = SavoApplication.getInstance();
        // A fresh application starts with no token, so the later read can only come from the save
        // below.
        assertNull(app.getToken());

        UserSecurity security = new UserSecurity();
        security.setToken("access-token");
        security.setRenewalToken("renewal-token");
        security.setPasscode("1234");
        app.getDaoDataProvider().SaveUserSecurityDetails(security);
        // A restart loses what the application object holds; the token comes from the database.
        app.resetToken();

        assertEquals("access-token", app.getToken());
        // The passcode is compared against getHash of the typed value, so it is kept hashed rather
        // than as typed.
        assertEquals(SavoDAODatabaseHelper.getHash("1234"), app.getPasscode());

        app.ResetApp();
        assertNull(app.getToken());
    }
}
