/*
 * Serializable id, display name and email of an approving user, with a numeric id.
 */
package com.galladex.android.apps.mobile.model;

import java.io.Serializable;

public class ApprovedBy implements Serializable {
	private static final long serialVersionUID = -6318681226896571119L;
	public int Id;
	public String DisplayName;
	public String Email;
	
}
