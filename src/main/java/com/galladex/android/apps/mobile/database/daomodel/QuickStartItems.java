/*
 * Holds one quick start menu entry as plain boxed fields with no DAO or session attached. TagsInfo
 * rows link to an entry by storing its itemId as their menuId; nothing in this class loads or
 * checks them.
 */
package com.galladex.android.apps.mobile.database.daomodel;

/**
 * A quick start menu entry, keyed by the server's menu item id rather than a generated
 * row id.
 */
public class QuickStartItems {

    /**
     * Comes from the server rather than the database, so it must be set before the entry is
     * stored; changing it breaks the link from any TagsInfo rows holding the old value.
     */
    private Long itemId;
    private String name;
    private String description;
    private java.util.Date modifiedDate;
    /** Menu item type name, for example "Tag"; items of that type have TagsInfo rows. */
    private String menuItemType;
    /**
     * guideUrl and guideId are stored independently; nothing here requires both or checks that
     * they refer to the same guide.
     */
    private String guideUrl;
    private Integer guideId;

    public QuickStartItems() {
    }

    /**
     * Parameters follow column order; name, description, menuItemType and guideUrl are all
     * Strings and can be swapped without a compile error.
     */
    public QuickStartItems(Long itemId, String name, String description, java.util.Date modifiedDate, String menuItemType, String guideUrl, Integer guideId) {
        // Copies the seven values as given, with no null or range checks.
        this.itemId = itemId;
        this.name = name;
        this.description = description;
        this.modifiedDate = modifiedDate;
        this.menuItemType = menuItemType;
        this.guideUrl = guideUrl;
        this.guideId = guideId;
    }

    public Long getItemId() {
        return itemId;
    }

    public void setItemId(Long itemId) {
        this.itemId = itemId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public java.util.Date getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(java.util.Date modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public String getMenuItemType() {
        return menuItemType;
    }

    public void setMenuItemType(String menuItemType) {
        this.menuItemType = menuItemType;
    }

    public String getGuideUrl() {
        return guideUrl;
    }

    public void setGuideUrl(String guideUrl) {
        this.guideUrl = guideUrl;
    }

    public Integer getGuideId() {
        return guideId;
    }

    public void setGuideId(Integer guideId) {
        this.guideId = guideId;
    }

}
