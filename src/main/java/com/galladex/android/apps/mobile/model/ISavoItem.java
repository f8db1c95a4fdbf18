/*
 * Serializable contract that gives each item an id, a type, an icon resource, a title and two
 * subtitles for display.
 */
package com.galladex.android.apps.mobile.model;

import java.io.Serializable;

public interface ISavoItem extends Serializable {
	
	String getSavoItemTitle();
	
	ThingType getThingType();
	
	int getIconRes();
	
	String getId();
	
	String getSubTitle();

	String getRecentlyViewedSubTitle();
	
}
