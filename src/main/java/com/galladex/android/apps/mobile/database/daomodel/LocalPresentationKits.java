/*
 * Holds one locally built presentation kit as plain boxed fields with no DAO or session, so it
 * cannot load related rows or delete itself; any such lookup uses presKitId from outside.
 */
package com.galladex.android.apps.mobile.database.daomodel;

/**
 * A presentation kit the user built on the device, keyed by the kit's unique id. The
 * PresentationKits row with the same id places it in the kit list; its assets are
 * LocalPresentationKitAssets rows.
 */
public class LocalPresentationKits {

    /**
     * Row key; it must match the PresentationKits and LocalPresentationKitAssets rows, and nothing
     * here keeps those in step when it changes.
     */
    private String presKitId;
    private String name;
    private String description;
    private java.util.Date createdDate;
    /**
     * No setter updates it, so changing name or description leaves it as it was unless it is set
     * as well.
     */
    private java.util.Date updatedDate;
    /**
     * Null when never set; LocalPresentationKitsMapper unboxes it, so a null throws there.
     */
    private Boolean isUpdating;

    /**
     * Leaves every field null, presKitId included, so the key must be set before the kit can be
     * matched to other rows.
     */
    public LocalPresentationKits() {
    }

    /**
     * Parameters follow column order, which rows inserted by position rely on as well.
     */
    public LocalPresentationKits(String presKitId, String name, String description, java.util.Date createdDate, java.util.Date updatedDate, Boolean isUpdating) {
        this.presKitId = presKitId;
        this.name = name;
        this.description = description;
        this.createdDate = createdDate;
        this.updatedDate = updatedDate;
        this.isUpdating = isUpdating;
    }

    public String getPresKitId() {
        return presKitId;
    }

    public void setPresKitId(String presKitId) {
        this.presKitId = presKitId;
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

    public java.util.Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(java.util.Date createdDate) {
        this.createdDate = createdDate;
    }

    public java.util.Date getUpdatedDate() {
        return updatedDate;
    }

    public void setUpdatedDate(java.util.Date updatedDate) {
        this.updatedDate = updatedDate;
    }

    public Boolean getIsUpdating() {
        return isUpdating;
    }

    public void setIsUpdating(Boolean isUpdating) {
        this.isUpdating = isUpdating;
    }

}
