/*
 * Serializable id, display name and email of the user behind an activity.
 */
package com.galladex.android.apps.mobile.model;

import java.io.Serializable;

public class ActivityBy implements Serializable{
	public String Id;
	public String DisplayName;
	public String Email;
}
