/*
 * Holds a single tracker id. It is written through setTrackerId after construction and read back
 * unchanged by getTrackerId, with no checks.
 */
package com.galladex.android.apps.mobile.analytics.google;

/**
 * Settings handed to {@link GoogleAnalyticsService} when AnalyticsServiceManager registers it.
 * 
 */
public class GoogleAnalyticServiceConfiguration {

	/**
	 * Google Analytics property id ("UA-..."); null until setTrackerId is called.
	 */
	private String trackerId;

	public GoogleAnalyticServiceConfiguration() {

	}


	public String getTrackerId() {
		return trackerId;
	}


	public void setTrackerId(String trackerId) {
		this.trackerId = trackerId;
	}
}
