package com.galladex.android.apps.mobile.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.os.Bundle;
import android.os.Parcel;

import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.ui.SplashPageActivity;
import com.galladex.android.apps.mobile.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.console.Device;

/**
 * A later start, online or not, asks for the passcode; a wrong one says how many tries are left
 * (a dialog whose screen can be put aside and kept), and the fifth wrong one in a row resets the
 * app to the splash page.
 */
@RunWith(RobolectricTestRunner.class)
public class PasscodeLoginTest {

    @Test
    public void aLaterStartUnlocksWithThePasscodeAndFiveWrongTriesResetTheApp() throws Exception {
        Device device = Device.launch();
        device.run("tap activate_button");
        device.run("type pins_edit_text NW4K");
        device.run("type pins_edit_text 2580");
        device.run("type pins_edit_text 2580");

        assertTrue(device.run("restart").contains("[pin_screen_title] \"Log in\""));
        assertTrue(device.run("type pins_edit_text 1111").contains("Attempts left: 4."));
        // Home pressed while the dialog shows: the screen's saved state goes through a Parcel.
        Bundle state = new Bundle();
        new Instrumentation().callActivityOnSaveInstanceState(device.top(), state);
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.recycle();
        device.run("tap Retry");
        device.run("type pins_edit_text 2580");
        assertEquals(MainActivity.class, device.top().getClass());

        device.run("net off");
        assertTrue(device.run("restart").contains("[pin_screen_title] \"Log in\""));
        device.run("net on");
        device.run("restart");
        for (int i = 0; i < 4; i++) {
            device.run("type pins_edit_text 1111");
            device.run("tap Retry");
        }
        device.run("type pins_edit_text 1111");
        assertEquals(SplashPageActivity.class, device.top().getClass());
        assertNull(SavoApplication.getInstance().getToken());
        assertNull(SavoApplication.getInstance().getDaoDataProvider().ReadUserDetails());
    }
}
