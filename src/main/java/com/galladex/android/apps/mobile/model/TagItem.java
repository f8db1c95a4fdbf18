/*
 * Holds one tagged asset, with AssetType naming its kind as text and one field for each supported
 * asset class.
 */
package com.galladex.android.apps.mobile.model;

import java.io.Serializable;

public class TagItem implements Serializable {

	public String AssetType;
	public Question Question;
	public CustomPage CustomPage;
	public Document Document;
	public Post Post;
	public User User;
	
	public TagItem() {
	}
}
