/*
 * One page of comments with paging counts; Items starts out as an empty list rather than null.
 */
package com.galladex.android.apps.mobile.model;

import java.util.LinkedList;

public class Comments {
	public int startPage;
	public int itemsPerPage;
	public int totalResults;
	public LinkedList<Comment> Items = new LinkedList<Comment>(); 
}
