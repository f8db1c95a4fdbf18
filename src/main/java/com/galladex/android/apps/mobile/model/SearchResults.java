/*
 * Holds one page of search hits plus the paging counters.
 */
package com.galladex.android.apps.mobile.model;

import java.util.ArrayList;

public class SearchResults {

    public int startPage;
    public int totalResults;
    public int itemsPerPage;
    public ArrayList<Items> Items;
}
