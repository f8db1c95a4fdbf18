/*
 * Holds one analytics event's category, action, label and numeric value in public fields.
 * getAnalyticsType always reports EVENT, and the Google mapper relies on this when it casts a
 * model back to this class.
 */
package com.galladex.android.apps.mobile.analytics;

public class AnalyticsEventDataModel implements IAnalyticsDataModel {

	public String eventCategory;
	public String eventAction;
	public String eventLable;
	public long eventValue;

	public AnalyticsEventDataModel(String eventCategory, String eventAction, String eventLable, long eventValue) {
		this.eventCategory = eventCategory;
		this.eventAction = eventAction;
		this.eventLable = eventLable;
		this.eventValue = eventValue;
	}


	public String getEventCategory() {
		return eventCategory;
	}


	public String getEventAction() {
		return eventAction;
	}


	public String getEventLable() {
		return eventLable;
	}


	@Override
	public AnalyticsDatatype getAnalyticsType() {
		return AnalyticsDatatype.EVENT;
	}
}
