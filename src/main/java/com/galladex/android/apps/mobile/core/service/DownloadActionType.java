package com.galladex.android.apps.mobile.core.service;

/**
 * Used to denote which download type does the application/user wants
 * <p/>
 * Let's say user is viewing an asset the user has already downloaded.
 * He wants to download a newer version for the asset if one exists
 * To indicate this interaction, we use 'UPDATE' download action type
 */
public enum DownloadActionType {
    /**
     * The label here is what toString returns, so any text built from this constant shows "New
     * Download" rather than the constant name.
     */
    NEW("New Download"),
    UPDATE("Latest Download");

    private final String value;

    DownloadActionType(String value) {
        this.value = value;
    }

    /**
     * Returns the label, not the constant name; code that needs the name must use name().
     */
    @Override
    public String toString() {
        return this.value;
    }
}
