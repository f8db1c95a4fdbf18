/*
 * One page of library results, with the paging counters alongside the list.
 */
package com.galladex.android.apps.mobile.model;

import java.util.ArrayList;

public class LibraryResults {
	public int startPage;
	public int itemsPerPage;
	public int totalResults;
	public ArrayList<Library> Items;
}
