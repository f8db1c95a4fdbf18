/*
 * Holds one page of quick-start menu items together with the paging counters that place that page.
 */
package com.galladex.android.apps.mobile.model;

import java.util.ArrayList;

public class QuickStartItemResults {

        public ArrayList<MobileMenuItem> Items;
        public int itemsPerPage;
        public int startPage;
        public int totalResults;
}
