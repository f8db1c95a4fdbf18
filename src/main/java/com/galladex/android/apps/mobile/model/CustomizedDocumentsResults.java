/*
 * One page of customized-document search results with its paging counters.
 */
package com.galladex.android.apps.mobile.model;

import java.util.ArrayList;

public class CustomizedDocumentsResults {

	public int totalResults;
	
	public int itemsPerPage;
	
	public int startPage;
	
	public ArrayList<CustomizedDocument> Items;
}
