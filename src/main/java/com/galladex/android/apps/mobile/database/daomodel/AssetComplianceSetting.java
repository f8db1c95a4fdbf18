/*
 * Holds one asset's compliance flags, identified by an asset id and the kit id it belongs to, as a
 * plain bean with no logic beyond field access.
 */
package com.galladex.android.apps.mobile.database.daomodel;

public class AssetComplianceSetting {

    private String assetId;
    private String assetKitId;
    /**
     * The flags are Boolean wrappers rather than primitives, so each can be null as well as true
     * or false, and code that unboxes them must handle null.
     */
    private Boolean canEmailAsAttachemt;
    private Boolean canEmailAsLink;
    private Boolean canOpenIn;
    private Boolean isFlagged;

    public AssetComplianceSetting() {
    }

    /**
     * Sets only the asset id; every flag stays null until it is set.
     */
    public AssetComplianceSetting(String assetId) {
        this.assetId = assetId;
    }

    /**
     * Arguments are assigned by position in field order, so swapping two Boolean arguments at a
     * call site compiles but stores the flags under the wrong fields.
     */
    public AssetComplianceSetting(String assetId, String assetKitId, Boolean canEmailAsAttachemt, Boolean canEmailAsLink, Boolean canOpenIn, Boolean isFlagged) {
        this.assetId = assetId;
        this.assetKitId = assetKitId;
        this.canEmailAsAttachemt = canEmailAsAttachemt;
        this.canEmailAsLink = canEmailAsLink;
        this.canOpenIn = canOpenIn;
        this.isFlagged = isFlagged;
    }

    public String getAssetId() {
        return assetId;
    }

    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }

    public String getAssetKitId() {
        return assetKitId;
    }

    public void setAssetKitId(String assetKitId) {
        this.assetKitId = assetKitId;
    }

    public Boolean getCanEmailAsAttachemt() {
        return canEmailAsAttachemt;
    }

    public void setCanEmailAsAttachemt(Boolean canEmailAsAttachemt) {
        this.canEmailAsAttachemt = canEmailAsAttachemt;
    }

    public Boolean getCanEmailAsLink() {
        return canEmailAsLink;
    }

    public void setCanEmailAsLink(Boolean canEmailAsLink) {
        this.canEmailAsLink = canEmailAsLink;
    }

    public Boolean getCanOpenIn() {
        return canOpenIn;
    }

    public void setCanOpenIn(Boolean canOpenIn) {
        this.canOpenIn = canOpenIn;
    }

    public Boolean getIsFlagged() {
        return isFlagged;
    }

    public void setIsFlagged(Boolean isFlagged) {
        this.isFlagged = isFlagged;
    }

}
