/*
 * Describes one asset listed inside a recommended kit, linking a kit through assetKitUniqueId to
 * an asset id, together with its title, owner, view and download URLs, dates, types, size and
 * flag. It is a plain bean: each field is read and written directly through its getter and setter,
 * with no validation or derived values.
 */
package com.galladex.android.apps.mobile.database.daomodel;

public class AssetsInsideRecommededKit {

    /**
     * The Long id is nullable, so an object built without an id has none until one is assigned.
     */
    private Long id;
    /**
     * The kit id pairs an asset with a kit, and nothing in this class keeps that pair unique.
     */
    private String assetKitUniqueId;
    private String assetId;
    private String owner;
    private String urlToView;
    /**
     * Dates are stored and returned by reference, so changing a Date obtained from a getter also
     * changes the value held here.
     */
    private java.util.Date createdDate;
    private java.util.Date modifiedDate;
    private String title;
    private String urlToDownload;
    private String documentType;
    private String assetType;
    /**
     * fileSize is an Integer and may be null; unboxing it into an int without a check throws
     * NullPointerException.
     */
    private Integer fileSize;
    private Boolean isFlaggedAsset;

    public AssetsInsideRecommededKit() {
    }

    public AssetsInsideRecommededKit(Long id) {
        this.id = id;
    }

    /**
     * Assigns all thirteen fields by position; several neighbouring parameters share the type
     * String, so a call with arguments out of order still compiles.
     */
    public AssetsInsideRecommededKit(Long id, String assetKitUniqueId, String assetId, String owner, String urlToView, java.util.Date createdDate, java.util.Date modifiedDate, String title, String urlToDownload, String documentType, String assetType, Integer fileSize, Boolean isFlaggedAsset) {
        this.id = id;
        this.assetKitUniqueId = assetKitUniqueId;
        this.assetId = assetId;
        this.owner = owner;
        this.urlToView = urlToView;
        this.createdDate = createdDate;
        this.modifiedDate = modifiedDate;
        this.title = title;
        this.urlToDownload = urlToDownload;
        this.documentType = documentType;
        this.assetType = assetType;
        this.fileSize = fileSize;
        this.isFlaggedAsset = isFlaggedAsset;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAssetKitUniqueId() {
        return assetKitUniqueId;
    }

    public void setAssetKitUniqueId(String assetKitUniqueId) {
        this.assetKitUniqueId = assetKitUniqueId;
    }

    public String getAssetId() {
        return assetId;
    }

    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getUrlToView() {
        return urlToView;
    }

    public void setUrlToView(String urlToView) {
        this.urlToView = urlToView;
    }

    public java.util.Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(java.util.Date createdDate) {
        this.createdDate = createdDate;
    }

    public java.util.Date getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(java.util.Date modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrlToDownload() {
        return urlToDownload;
    }

    public void setUrlToDownload(String urlToDownload) {
        this.urlToDownload = urlToDownload;
    }

    public String getDocumentType() {
        return documentType;
    }

    public void setDocumentType(String documentType) {
        this.documentType = documentType;
    }

    public String getAssetType() {
        return assetType;
    }

    public void setAssetType(String assetType) {
        this.assetType = assetType;
    }

    public Integer getFileSize() {
        return fileSize;
    }

    public void setFileSize(Integer fileSize) {
        this.fileSize = fileSize;
    }

    public Boolean getIsFlaggedAsset() {
        return isFlaggedAsset;
    }

    public void setIsFlaggedAsset(Boolean isFlaggedAsset) {
        this.isFlaggedAsset = isFlaggedAsset;
    }

}
