/*
 * Menu item kinds, each carrying the capitalized string that getValueString returns, such as Guide
 * for GUIDE.
 */
package com.galladex.android.apps.mobile.model;

public enum MobileMenuItemType {
    NONE("None"),
    GUIDE("Guide"),
    TAG("Tag");

    String value = null;

    MobileMenuItemType(String value)
    {
        this.value = value;
    }

    public String getValueString(){
        return value;
    }
}
