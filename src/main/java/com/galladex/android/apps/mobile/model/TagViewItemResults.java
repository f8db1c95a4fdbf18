/*
 * Holds one page of tagged assets with paging counters.
 */
package com.galladex.android.apps.mobile.model;

import java.util.ArrayList;

public class TagViewItemResults {

    public int startPage;
    public int totalResults;
    public int itemsPerPage;
    public ArrayList<TagItem> Items;

    /**
     * Stores the given list by reference, so later changes to the caller's list show here.
     */
    public TagViewItemResults(ArrayList<TagItem> Items, int itemsPerPage, int startPage, int totalResults) {
        this.Items = Items;
        this.itemsPerPage = itemsPerPage;
        this.startPage = startPage;
        this.totalResults = totalResults;
    }

}
