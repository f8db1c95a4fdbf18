/*
 * Common type for analytics hits; getAnalyticsType tells senders which concrete model to cast to.
 */
package com.galladex.android.apps.mobile.analytics;

public interface IAnalyticsDataModel {

	public AnalyticsDatatype getAnalyticsType();
}
