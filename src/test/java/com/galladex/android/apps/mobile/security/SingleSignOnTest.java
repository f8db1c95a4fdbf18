package com.galladex.android.apps.mobile.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.ui.PinActivity;
import com.galladex.android.apps.mobile.ui.SavoAuthenticationWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import stubs.console.Device;

/**
 * A single sign-on link opens the site's logon page in the app; the page the site redirects to
 * after sign-in carries the PIN, which activates the app.
 */
@RunWith(RobolectricTestRunner.class)
public class SingleSignOnTest {

    @Test
    public void theLogonPageResultActivates() throws Exception {
        Device device = Device.launch();
        device.run("open savo://www.platform.example/northwind/mobileview/logon");
        assertEquals(SavoAuthenticationWebActivity.class, device.top().getClass());
        WebView webView = (WebView) device.top().findViewById(R.id.webview);
        ShadowWebView page = shadowOf(webView);
        assertEquals("https://www.platform.example/northwind/mobileview/logon", page.getLastLoadedUrl());

        // Robolectric's WebView loads nothing: the redirect's end is handed to the page's client.
        page.getWebViewClient().onPageFinished(webView, "https://www.platform.example/northwind/mobileview/logon/complete?pin=NW4K");
        String screen = device.run("wait 0");

        assertEquals(PinActivity.class, device.top().getClass());
        assertTrue(screen, screen.contains("[pin_screen_title] \"Create passcode\""));
        assertNotNull(SavoApplication.getInstance().getToken());
    }
}
