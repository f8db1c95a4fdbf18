/*
 * Serializable library record holding its name, topics, permissions and an address for creating
 * assets by email. Libraries sort by name but count as equal by id.
 */
package com.galladex.android.apps.mobile.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Library implements Comparable<Library>,Serializable{
	
	private static final long serialVersionUID = 5178452590178087476L;
	public String Name;
	public boolean AllowAssetCreationThroughEmail;
	public ArrayList<Topics> Topics;
	public LibraryPermission Permissions;
	public String AllowAssetCreationThroughEmailAddress;
	public int Id;
	
	@Override
	public int compareTo(Library another) {
		// Case-sensitive name order; a null Name on either side throws.
		return this.Name.compareTo(another.Name);
	}
	
	@Override
	public boolean equals(Object obj)
	{
		boolean isEquals = false;
		if(obj == null)
		{
			return isEquals;
		}
		if(obj instanceof Library && this.Id == ((Library)obj).Id)
		{
			isEquals = true;
		}
		return isEquals;
	}
}
