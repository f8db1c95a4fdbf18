/*
 * Reads the intent's data URI and the stored tenant in onCreate, then chooses where the link goes.
 * Without a tenant, login URLs are processed as deep links and other URLs open the splash page.
 * With a tenant, a login URL restarts the app only when it is not initialised. Otherwise the
 * activity just closes. Other URLs go to the pin screen when the app is not initialised and the
 * tenant requires a session pin, and are processed as deep links otherwise.
 */
package com.galladex.android.apps.mobile.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.model.Tenant;
import com.galladex.android.apps.mobile.ui.helper.ActivityMapper;
import com.galladex.android.apps.mobile.ui.helper.SiteSettingsHandler;
import com.galladex.android.apps.mobile.ui.helper.UrlTypes;
import com.galladex.android.apps.mobile.ui.main.MainActivity;
import com.galladex.android.apps.mobile.ui.main.SavoBaseActivity;

/**
 * Handles custom URLs that open the application and routes them depending on
 * the tenant state and whether the application is already initialised.
 */
public class SavoCustomUrlActivity extends SavoBaseActivity {

	/**
	 * Set from the intent data in onCreate and read by the routing helpers.
	 */
	private Uri invokingUrl = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		invokingUrl = this.getIntent().getData();
		Tenant tenant = SiteSettingsHandler.getInstance(this).getTenant();
		boolean hasTenant = tenant != null;
		boolean isLoginUrl = ActivityMapper.getSharedInstance().isLoginUrl(invokingUrl.toString());
		if (!hasTenant) { // No tenant set up yet
			if (isLoginUrl) {
				proceedWithDeepLinking();
			} else {
				openSplashActivity();
			}

		} else
		{
			if (isLoginUrl) {
				if (!SavoApplication.getInstance().isAppInitialised()) {
					invokeApplication();
				} else {
					// A login URL while the app is already initialised only closes this activity.
					finish();
				}
			} else {
				if (!SavoApplication.getInstance().isAppInitialised() && tenant.MobileSessionPin) {
					displayPasscodeScreenWithDeeplinkBundle();
				} else {
					proceedWithDeepLinking();
				}
			}
		}
	}

	private void displayPasscodeScreenWithDeeplinkBundle() {

		// The link is put under "DEEP_LINK_URL" in a bundle stored as the
		// "IS_INVOKED_VIA_DEEP_LINK" extra, so PinActivity receives it.
		Intent intent = new Intent(SavoCustomUrlActivity.this, PinActivity.class);
		Bundle deepLinkBundle = new Bundle();
		deepLinkBundle.putString("DEEP_LINK_URL", invokingUrl.toString());
		intent.putExtra("IS_INVOKED_VIA_DEEP_LINK", deepLinkBundle);
		startActivity(intent);
		finish();
	}

	/**
	 * Processes the invoking URL; external or unsupported links are shown
	 * separately, otherwise this activity finishes.
	 */
	private void proceedWithDeepLinking() {
		String urlToBeProcessed = invokingUrl.toString();
		// WebpageDisplayHelper classifies the URL; only external and unsupported types are handled
		// further here.
		UrlTypes urlType = WebpageDisplayHelper.handleUrl(urlToBeProcessed, this);
		if (urlType == UrlTypes.UrlTypeExternal || urlType == UrlTypes.UrlTypeUnSupported) {
			showExternalOrUnsupportedLinks(urlToBeProcessed);
		} else {
			finish();
		}
	}

	/**
	 * Chooses PinActivity with "SHOW_LOGIN_SCREEN" set to true when the tenant requires a session
	 * pin, and MainActivity otherwise. onCreate calls this only with a tenant present and the app
	 * not initialised.
	 */
	private void invokeApplication() {
		Tenant tenant = SiteSettingsHandler.getInstance(this).getTenant();
		Class<?> clazz = null;
		Intent intent = new Intent();
		if (tenant != null && !SavoApplication.getInstance().isAppInitialised()) {
			if (tenant.MobileSessionPin) {

				clazz = PinActivity.class;
				intent.putExtra("SHOW_LOGIN_SCREEN", true);
			} else {
				clazz = MainActivity.class;
			}
		}
		intent.setClass(this, clazz);
		startActivity(intent);
		finish();
	}

	/**
	 * Used when no tenant exists and the URL is not a login URL.
	 */
	private void openSplashActivity() {
		Intent intent = new Intent(this, SplashPageActivity.class);
		startActivity(intent);
		finish();
	}

}
