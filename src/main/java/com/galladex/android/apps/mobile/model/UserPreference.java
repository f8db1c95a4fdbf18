/*
 * Holds the user's Locale string behind a getter and setter; being Serializable lets it travel
 * inside a serialized User.
 */
package com.galladex.android.apps.mobile.model;

import java.io.Serializable;

public class UserPreference implements Serializable {
    private String Locale;

    public String getLocale() {
        return Locale;
    }

    public void setLocale(String locale) {
        this.Locale = locale;
    }
}
