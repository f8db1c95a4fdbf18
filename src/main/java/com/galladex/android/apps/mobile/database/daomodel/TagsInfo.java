/*
 * Holds one tag of a quick start menu item as plain fields; nothing here loads the owning item or
 * checks that it exists.
 */
package com.galladex.android.apps.mobile.database.daomodel;

/**
 * A tag shown for a quick start menu item of type "Tag"; menuId links it to that item's
 * itemId, and the Long id is only the row key.
 */
public class TagsInfo {

    private Long id;
    /**
     * The tag's own id, separate from the row key; nothing here stops the same tagId from
     * appearing under several menuIds.
     */
    private Long tagId;
    /** Item id of the QuickStartItems row the tag belongs to. */
    private Long menuId;
    private String name;

    public TagsInfo() {
    }

    /**
     * tagId and menuId are both Longs, so swapping them compiles without error.
     */
    public TagsInfo(Long id, Long tagId, Long menuId, String name) {
        this.id = id;
        this.tagId = tagId;
        this.menuId = menuId;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getTagId() {
        return tagId;
    }

    public void setTagId(Long tagId) {
        this.tagId = tagId;
    }

    public Long getMenuId() {
        return menuId;
    }

    public void setMenuId(Long menuId) {
        this.menuId = menuId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
