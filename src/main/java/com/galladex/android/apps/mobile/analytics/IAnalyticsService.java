package com.galladex.android.apps.mobile.analytics;

/**
 * Service in-charge for delivering data through out AnalyticsService Manager
 * 
 */
public interface IAnalyticsService {

	/**
	 * Each registered service receives every hit that is sent.
	 */
	public void sendData(IAnalyticsDataModel dataModel);
}
