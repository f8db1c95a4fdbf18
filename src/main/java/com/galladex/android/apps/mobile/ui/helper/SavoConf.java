/*
 * Holds app-wide UI settings: a tablet flag, decided once at class load by comparing two string
 * resources; a fixed status bar height in dp; and a mutable drawer-open flag.
 */
package com.galladex.android.apps.mobile.ui.helper;

import android.content.Context;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.core.SavoApplication;

public class SavoConf {

	//Device screen specs
	public static final boolean isDeviceTablet;
	public static final int STATUS_BAR_HEIGHT_IN_DP = 25;
	static {
		// Runs on first use of the class, so SavoApplication.getInstance() must already return the
		// application.
		Context context = SavoApplication.getInstance().getApplicationContext();
		String deviceType = context.getResources().getString(R.string.device_type);
		String tabletType = context.getResources().getString(R.string.tablet);
		isDeviceTablet = (deviceType.equals(tabletType));
	}
	public static boolean IS_DRAWER_OPEN = false;
}
