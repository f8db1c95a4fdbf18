/*
 * Describes one recently viewed entry and turns its free-text Type into the app's item kind, icon
 * and row title. Each helper compares Type case-insensitively, and a null Type makes any of them
 * throw NullPointerException.
 */
package com.galladex.android.apps.mobile.model;

import com.galladex.android.apps.mobile.R;

import java.util.Date;

public class RecentItems {

    public String BottomText;
    public Date TimeAdded;
    public String Title;
    public String Type;
    public Date TranslatedDate;
    public String icon;
    public String DocId;
    public int ID;
    public String FileType;
    public String UrlToView;

    /**
     * Six Type strings map to a kind and anything else gives UNKNOWN; for example "DOCUMENT"
     * yields DOCUMENT.
     */
    public ThingType getType() {
        if (Type.equalsIgnoreCase("post")) {
            return ThingType.POST;
        } else if (Type.equalsIgnoreCase("Document")) {
            return ThingType.DOCUMENT;
        } else if (Type.equalsIgnoreCase("Search")) {
            return ThingType.SEARCH_ITEM;
        } else if (Type.equalsIgnoreCase("User")) {
            return ThingType.USER;
        } else if (Type.equalsIgnoreCase("Question")) {
            return ThingType.QUESTION;
        } else if (Type.equalsIgnoreCase("CustomPage")) {
            return ThingType.CUSTOM_PAGE;
        } else {
            return ThingType.UNKNOWN;
        }
    }

    /**
     * Covers fewer types than getType, so a "Question" or "CustomPage" entry gets a known kind but
     * the unknown-asset icon; document icons further depend on FileType.
     */
    public int getIcon() {
        if (Type.equalsIgnoreCase("post")) {
            return Post.getPostIcon();
        } else if (Type.equalsIgnoreCase("Document")) {
            return Document.getIcon(FileType);
        } else if (Type.equalsIgnoreCase("Search")) {
            return R.drawable.asset_search;
        } else if (Type.equalsIgnoreCase("User")) {
            return User.getDefaultIcon();
        } else {
            return R.drawable.unknown_asset_icon;
        }
    }

    public String getRowMainText() {
        // Search entries show their query in double quotes, so a Title of abc displays as "abc".
        if (Type.equalsIgnoreCase("Search")) {
            return "\"" + Title + "\"";
        } else {
            return Title;
        }
    }

}
