/*
 * Serializable menu entry with a name, description, tags and modified date, plus a type string, a
 * guide id and a guide view URL.
 */
package com.galladex.android.apps.mobile.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class MobileMenuItem implements Serializable {
	public long Id;
	public String Name;
	public String Description;
	public ArrayList<Tags> Tags;
	public Date ModifiedDate;
	public String MenuItemType;
	public String GuideUrlToView;
	public int GuideId;
}
