/*
 * Holds one page of replies to a question along with paging counters; it is serializable so it can
 * travel inside a serialized Question.
 */
package com.galladex.android.apps.mobile.model;

import java.io.Serializable;
import java.util.ArrayList;

public class RepliesToQuestionResults implements Serializable {

    private static final long serialVersionUID = 1L;

    public int startPage;
    public int totalResults;
    public int itemsPerPage;
    public ArrayList<ReplyToQuestion> Items;

}
