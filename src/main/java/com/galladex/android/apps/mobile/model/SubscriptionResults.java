/*
 * Holds one page of subscription feed entries with its paging counters, and can be copied through
 * clone.
 */
package com.galladex.android.apps.mobile.model;

import java.io.Serializable;
import java.util.ArrayList;

public class SubscriptionResults implements Serializable {

    public ArrayList<SubscriptionItems> Items;
    public int itemsPerPage;
    public int startPage;
    public int totalResults;

    public SubscriptionResults(ArrayList<SubscriptionItems> Items, int itemsPerPage, int startPage, int totalResults) {
        this.Items = Items;
        this.itemsPerPage = itemsPerPage;
        this.startPage = startPage;
        this.totalResults = totalResults;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Builds the copy through the constructor rather than Object.clone, so no
        // CloneNotSupportedException is raised. The Items list is shared rather than copied, so a
        // change to it shows in both objects.
        return new SubscriptionResults(this.Items, this.itemsPerPage, this.startPage, this.totalResults);
    }

}
