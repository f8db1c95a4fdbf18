/*
 * One comment: id, created and modified dates, body text, creator and an isPosting flag.
 */
package com.galladex.android.apps.mobile.model;

import java.util.Date;

public class Comment {

	public int Id;
	public Date CreatedDate;
	public Date ModifiedDate;
	public String Body;
	public Creator Creator;
	public boolean isPosting;
}
