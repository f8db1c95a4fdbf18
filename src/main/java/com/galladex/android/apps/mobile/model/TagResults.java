/*
 * Holds one page of tags plus the paging counters.
 */
package com.galladex.android.apps.mobile.model;

import java.util.ArrayList;

public class TagResults {

    public int startPage;
    public int totalResults;
    public int itemsPerPage;
    public ArrayList<Tags> Items;
}
