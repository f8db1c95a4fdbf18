/*
 * Holds one search keyword and its row id as plain fields, with no DAO or session attached.
 */
package com.galladex.android.apps.mobile.database.daomodel;

/**
 * One search keyword typed by the user; the Long id is the row key and is null until the
 * row is inserted.
 */
public class SearchHistory {

    private Long id;
    private String searchKeyword;

    public SearchHistory() {
    }

    public SearchHistory(Long id, String searchKeyword) {
        this.id = id;
        this.searchKeyword = searchKeyword;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSearchKeyword() {
        return searchKeyword;
    }

    /**
     * Stored as given; nothing here trims it, checks for null or removes repeats, so one keyword
     * can appear in several objects.
     */
    public void setSearchKeyword(String searchKeyword) {
        this.searchKeyword = searchKeyword;
    }

}
