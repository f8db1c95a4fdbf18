/*
 * Gson model for a single tag entry, read from the JSON key Tag.
 */
package com.galladex.android.apps.mobile.model;

import com.google.gson.annotations.SerializedName;

public class TagJSONParam {
	
	@SerializedName("Tag")
    private String tag;

	public String getTag() {
		return tag;
	}
}
