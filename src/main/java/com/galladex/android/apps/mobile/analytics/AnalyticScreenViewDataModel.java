/*
 * Describes a screen-view hit. The constructor stores the screen name and no setter changes it
 * afterwards. getAnalyticsType always reports SCREENVIEW, which lets a sender tell this model
 * apart from other IAnalyticsDataModel kinds.
 */
package com.galladex.android.apps.mobile.analytics;

/**
 * Screen view hit carrying the name of the screen shown.
 */
public class AnalyticScreenViewDataModel implements IAnalyticsDataModel {

	/**
	 * Set on the tracker by the sender before the hit goes out; may be null if the caller passes
	 * none.
	 */
	private String screenName;

	public AnalyticScreenViewDataModel(String screenName) {
		this.screenName = screenName;
	}


	public String getScreenName() {
		return screenName;
	}


	@Override
	public AnalyticsDatatype getAnalyticsType() {
		// Senders use this type to cast the model back to this class.
		return AnalyticsDatatype.SCREENVIEW;
	}
}
