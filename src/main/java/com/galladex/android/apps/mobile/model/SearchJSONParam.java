/*
 * Gson-mapped search request parameters: a library id and a list of selected tag groups, read
 * under JSON keys that differ in case from the field names. Only getters exist, so values arrive
 * through deserialization.
 */
package com.galladex.android.apps.mobile.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SearchJSONParam {

	@SerializedName("LibraryId")
    private String libraryId;
	
	@SerializedName("SelectedTags")
    private ArrayList<SelectedTag> selectedTags;

	public ArrayList<SelectedTag> getSelectedTags() {
		return selectedTags;
	}
	
	public String getLibraryId() {
		return libraryId;
	}
}
