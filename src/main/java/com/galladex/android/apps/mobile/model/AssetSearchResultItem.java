/*
 * Search hit holding a promotion flag, an asset type name and one slot per asset kind.
 */
package com.galladex.android.apps.mobile.model;

public class AssetSearchResultItem {
    public Question Question;
    public String IsPromoted;
    public String AssetType;
    public Document Document;
    public Post Post;
    public CustomPage CustomPage;
}
