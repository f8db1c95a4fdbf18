/*
 * Event categories for analytics hits; the text returned by getValue becomes the event's category.
 */
package com.galladex.android.apps.mobile.analytics;

public enum AnalyticsEventCategory {

	QUICK_START_ITEM("Quick start item"), RECOMMENDED_KIT("Recommended kit"), QUESTION("Question"), DOCUMENT("Document"), TAG("Tag"), SUBSCRIPTION("Subscriptions"), OPEN_IN("Open In"), SEARCH("Search"), SLIDE_OUT_MENU(
			"Slide out menu");

	String value;


	AnalyticsEventCategory(String value) {
		this.value = value;
	}


	public String getValue() {
		return value;
	}
}
