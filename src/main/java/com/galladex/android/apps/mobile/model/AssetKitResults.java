/*
 * One page of recommended kits, with start page, page size and total count.
 */
package com.galladex.android.apps.mobile.model;

import java.util.ArrayList;

public class AssetKitResults {
	public int startPage;
	public int itemsPerPage;
	public int totalResults;
	
	public ArrayList<RecommendedKit> Items;
	

}
