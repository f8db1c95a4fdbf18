package com.galladex.android.apps.mobile.analytics;

/**
 * Types of data supported by the analytics system
 * 
 */
public enum AnalyticsDatatype {

	/**
	 * Every constant starts with a null value until setValue is called.
	 */
	EVENT, SCREENVIEW;

	String value;


	public String getValue() {

		return value;
	}


	public void setValue(String value) {

		this.value = value;
	}
}
