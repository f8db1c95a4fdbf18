/*
 * Represents a recommended asset kit that is downloaded as a single zip archive. It holds the
 * download status and local file path, which the download machinery reads and writes through the
 * IDownloadableItem methods. Every id accessor resolves to UniqueId, so the file name, crypt id
 * and download URL all key off that value. File size and encrypted-byte count are fixed at zero,
 * and their setters, like the URL setter, do nothing.
 */
package com.galladex.android.apps.mobile.model;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.core.cache.DownloadProgressStatus;
import com.galladex.android.apps.mobile.core.service.DownloadType;

import java.io.Serializable;
import java.util.Date;

public class RecommendedKit extends AssetKit implements IDownloadableItem, Serializable {

    private static final long serialVersionUID = 5647775382234343471L;
    public DownloadProgressStatus downloadProgressStatus;
    public String cachedFileLocation;

    public String Description;
    public int Id;
    public Date ModifiedDate;
    /**
     * Starts true for every newly constructed kit.
     */
    public boolean isPublished = true;

    public RecommendedKit() {
    }

    public static int getDefaultIcon() {
        return R.drawable.preview_reckit_default;
    }

    public static int getKitIcon() {
        return R.drawable.rec_kit;
    }

    @Override
    public String getId() {
        // Delegates to getUniqueId, so getId, getCryptId and getFileName all share the UniqueId
        // value.
        return getUniqueId();
    }

    @Override
    public String getUniqueId() {
        return UniqueId;
    }

    @Override
    public String getCryptId() {
        return this.getId();
    }

    @Override
    public DownloadProgressStatus getDownloadStatus() {
        return downloadProgressStatus;
    }

    @Override
    public void setDownloadStatus(DownloadProgressStatus currentlyDownloading) {
        this.downloadProgressStatus = currentlyDownloading;
    }

    @Override
    public int getFileSize() {
        return 0;
    }

    public String getFileName() {
        // Produces the id followed by ".Zip"; for example abc becomes abc.Zip, with the capital Z
        // kept.
        return String.format("%1$s.%2$s", this.getId(), "Zip");
    }

    @Override
    public String getCachedFileLocation() {
        return cachedFileLocation;
    }

    @Override
    public String getUrlToDownload() {
        // Builds the zip download address from UniqueId and appends the application's current
        // token as the wrap_access_token query parameter. The URL is recomputed on each call, so
        // it changes when the token does.
        return String.format("https://api.assetservice.example/2.0/AssetKits/%s/download?previewType=2", UniqueId)
                + String.format("&wrap_access_token=%1$s", SavoApplication.getInstance().getToken());
    }

    /**
     * Has no effect because getUrlToDownload derives the URL from UniqueId and the token every
     * time.
     */
    @Override
    public void setUrlToDownload(String urlToDownload) {
    }

    @Override
    public int getStartingBytesEncrypted() {
        return 0;
    }

    @Override
    public void setStartingBytesEncrypted(int encryptedBytes) {
    }

    @Override
    public void setCachedFileLocation(String path) {
        this.cachedFileLocation = path;
    }

    @Override
    public String getUrlToDownloadZip() {
        // The zip URL and the plain download URL are the same string.
        return this.getUrlToDownload();
    }

    @Override
    public DownloadType getDownloadSourceType() {
        return DownloadType.ZIP;
    }

}
