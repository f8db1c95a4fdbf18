/*
 * One page of questions from a paged listing, with the page position and overall total.
 */
package com.galladex.android.apps.mobile.model;

import java.util.ArrayList;

public class QuestionsResult {
    public int totalResults;
    public int startPage;
    public int itemsPerPage;
    public ArrayList<Question> Items;
}
