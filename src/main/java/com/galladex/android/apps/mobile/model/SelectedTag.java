/*
 * Gson model for one group of selected tags, read from the TagItems key.
 */
package com.galladex.android.apps.mobile.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SelectedTag {
	
	@SerializedName("TagItems")
	private ArrayList<TagJSONParam> tags;

	public ArrayList<TagJSONParam> getTags() {
		return tags;
	}

}
