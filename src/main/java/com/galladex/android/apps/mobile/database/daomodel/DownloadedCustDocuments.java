/*
 * Tracks a downloaded document keyed by assetId, keeping two parallel download tracks: the
 * document itself and a PDF form of it. Each track has its own URL, cached file location and
 * download state. A zip URL is also stored, with no matching location or state. The class only
 * stores what it is given and does not keep the two tracks consistent with each other.
 */
package com.galladex.android.apps.mobile.database.daomodel;

public class DownloadedCustDocuments {

    private String assetId;
    /**
     * originalDocId is an Integer separate from the String assetId, and the class does not relate
     * the two.
     */
    private Integer originalDocId;
    private java.util.Date createdDate;
    private String title;
    /**
     * The file name is stored separately from title, so either can be set without changing the
     * other.
     */
    private String orignalFileName;
    private String urlToDownload;
    /**
     * Each of the three URLs is independent; setting urlToDownloadPdf changes neither
     * urlToDownload nor any download state.
     */
    private String urlToDownloadPdf;
    private String urlToDownloadZip;
    private String documentType;
    private String cachedFileLocation;
    /**
     * Pairs with urlToDownloadPdf and downloadStatePdf. Changing one member of the PDF track
     * leaves the other two as they were, so location and state are each set separately.
     */
    private String cachedFileLocationPdf;
    /**
     * Both download states are nullable Integer codes with no values defined here; null means the
     * field was never set.
     */
    private Integer downloadState;
    private Integer downloadStatePdf;

    public DownloadedCustDocuments() {
    }

    public DownloadedCustDocuments(String assetId) {
        this.assetId = assetId;
    }

    /**
     * Takes all thirteen fields in declaration order; the plain and PDF variants sit next to each
     * other, so swapping them compiles without error.
     */
    public DownloadedCustDocuments(String assetId, Integer originalDocId, java.util.Date createdDate, String title, String orignalFileName, String urlToDownload, String urlToDownloadPdf, String urlToDownloadZip, String documentType, String cachedFileLocation, String cachedFileLocationPdf, Integer downloadState, Integer downloadStatePdf) {
        this.assetId = assetId;
        this.originalDocId = originalDocId;
        this.createdDate = createdDate;
        this.title = title;
        this.orignalFileName = orignalFileName;
        this.urlToDownload = urlToDownload;
        this.urlToDownloadPdf = urlToDownloadPdf;
        this.urlToDownloadZip = urlToDownloadZip;
        this.documentType = documentType;
        this.cachedFileLocation = cachedFileLocation;
        this.cachedFileLocationPdf = cachedFileLocationPdf;
        this.downloadState = downloadState;
        this.downloadStatePdf = downloadStatePdf;
    }

    public String getAssetId() {
        return assetId;
    }

    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }

    public Integer getOriginalDocId() {
        return originalDocId;
    }

    public void setOriginalDocId(Integer originalDocId) {
        this.originalDocId = originalDocId;
    }

    public java.util.Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(java.util.Date createdDate) {
        this.createdDate = createdDate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOrignalFileName() {
        return orignalFileName;
    }

    public void setOrignalFileName(String orignalFileName) {
        this.orignalFileName = orignalFileName;
    }

    public String getUrlToDownload() {
        return urlToDownload;
    }

    public void setUrlToDownload(String urlToDownload) {
        this.urlToDownload = urlToDownload;
    }

    public String getUrlToDownloadPdf() {
        return urlToDownloadPdf;
    }

    public void setUrlToDownloadPdf(String urlToDownloadPdf) {
        this.urlToDownloadPdf = urlToDownloadPdf;
    }

    public String getUrlToDownloadZip() {
        return urlToDownloadZip;
    }

    public void setUrlToDownloadZip(String urlToDownloadZip) {
        this.urlToDownloadZip = urlToDownloadZip;
    }

    public String getDocumentType() {
        return documentType;
    }

    public void setDocumentType(String documentType) {
        this.documentType = documentType;
    }

    public String getCachedFileLocation() {
        return cachedFileLocation;
    }

    public void setCachedFileLocation(String cachedFileLocation) {
        this.cachedFileLocation = cachedFileLocation;
    }

    public String getCachedFileLocationPdf() {
        return cachedFileLocationPdf;
    }

    public void setCachedFileLocationPdf(String cachedFileLocationPdf) {
        this.cachedFileLocationPdf = cachedFileLocationPdf;
    }

    public Integer getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(Integer downloadState) {
        this.downloadState = downloadState;
    }

    public Integer getDownloadStatePdf() {
        return downloadStatePdf;
    }

    public void setDownloadStatePdf(Integer downloadStatePdf) {
        this.downloadStatePdf = downloadStatePdf;
    }

}
