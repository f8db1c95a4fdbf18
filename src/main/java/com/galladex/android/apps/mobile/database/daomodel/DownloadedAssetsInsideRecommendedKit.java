/*
 * Records an asset inside a recommended kit together with its local download status. It combines
 * the kit link fields, id and assetKitUniqueId, with the descriptive asset fields and the
 * downloadState and cachedFileLocation pair. Unlike DownloadedAssets it is identified by a Long id
 * instead of by assetId, and it has no assetUpdateStatus field. Like the other beans it stores
 * values exactly as given, with no validation.
 */
package com.galladex.android.apps.mobile.database.daomodel;

public class DownloadedAssetsInsideRecommendedKit {

    /**
     * id is nullable; an object made by the no-argument constructor has every field null.
     */
    private Long id;
    /**
     * The kit id and asset id are independent fields, so the same asset id can appear under
     * several kits as separate objects.
     */
    private String assetKitUniqueId;
    private String assetId;
    private String owner;
    private String urlToView;
    /**
     * Dates pass by reference in both directions, so a caller that mutates one alters the stored
     * value.
     */
    private java.util.Date createdDate;
    private java.util.Date modifiedDate;
    private String title;
    private String urlToDownload;
    private String documentType;
    private String assetType;
    /**
     * fileSize, isFlaggedAsset and downloadState are wrappers that may be null, so unboxing them
     * needs a null check.
     */
    private Integer fileSize;
    private Boolean isFlaggedAsset;
    private Integer downloadState;
    /**
     * cachedFileLocation is only a String; this class never reads, creates or removes the file it
     * names.
     */
    private String cachedFileLocation;

    public DownloadedAssetsInsideRecommendedKit() {
    }

    public DownloadedAssetsInsideRecommendedKit(Long id) {
        this.id = id;
    }

    /**
     * Takes the fifteen fields in declaration order: id and assetKitUniqueId first, then the same
     * eleven asset and download fields in the order DownloadedAssets uses.
     */
    public DownloadedAssetsInsideRecommendedKit(Long id, String assetKitUniqueId, String assetId, String owner, String urlToView, java.util.Date createdDate, java.util.Date modifiedDate, String title, String urlToDownload, String documentType, String assetType, Integer fileSize, Boolean isFlaggedAsset, Integer downloadState, String cachedFileLocation) {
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
        this.downloadState = downloadState;
        this.cachedFileLocation = cachedFileLocation;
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

    public Integer getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(Integer downloadState) {
        this.downloadState = downloadState;
    }

    public String getCachedFileLocation() {
        return cachedFileLocation;
    }

    public void setCachedFileLocation(String cachedFileLocation) {
        this.cachedFileLocation = cachedFileLocation;
    }

}
