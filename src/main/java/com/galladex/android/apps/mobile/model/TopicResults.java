/*
 * Groups a list of Topics with the totalResults, startPage and itemsPerPage values that come with
 * it.
 */
package com.galladex.android.apps.mobile.model;

import java.util.ArrayList;

public class TopicResults {
    public int totalResults;
    public int startPage;
    public int itemsPerPage;

    public ArrayList<Topics> Items;
}
