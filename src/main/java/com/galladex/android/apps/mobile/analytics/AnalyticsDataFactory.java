package com.galladex.android.apps.mobile.analytics;

/**
 * Factory function to create different type of object for sending to
 * {@link AnalyticsServiceManager }
 * 
 * @see {@link AnalyticsServiceManager}
 * 
 */
public class AnalyticsDataFactory {

	/**
	 * The enums are reduced to their display strings here; value is stored with the hit.
	 */
	public static IAnalyticsDataModel createEventHit(AnalyticsEventCategory category, AnalyticsEventActions action, String label, long value) {
		AnalyticsEventDataModel hit = new AnalyticsEventDataModel(category.getValue(), action.getValue(), label, value);

		return hit;
	}


	public static IAnalyticsDataModel createScreenHit(String screenName) {
		AnalyticScreenViewDataModel screenDataModel = new AnalyticScreenViewDataModel(screenName);

		return screenDataModel;
	}
}
