/*
 * Pairs a timeout in minutes with its display label. For 15 the value is 15 and the title is "15
 * minutes". Zero or a negative count keeps the value at -1, but the label still shows the given
 * number.
 */
package com.galladex.android.apps.mobile.model;

public class SessionTimeoutOption{
	private int value = -1;
	private String title = null;
	
	public SessionTimeoutOption(int minute) {
		this.value =(minute > 0) ? minute: this.value;
		this.title = String.format("%s %s", Integer.toString(minute), "minutes").trim();
	}
	
	public int getValue() {
		return this.value;
	}
	
	public String getTitle() {
		return this.title;
	}
}
