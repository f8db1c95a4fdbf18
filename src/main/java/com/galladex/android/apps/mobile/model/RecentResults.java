/*
 * Carries one page of recently viewed entries with the server's paging counters.
 */
package com.galladex.android.apps.mobile.model;

import java.util.ArrayList;

public class RecentResults {

    public int itemsPerPage;
    public ArrayList<RecentItems> Items;
    public int startPage;
    public int totalResults;

}
