/*
 * Converts a Document inside a downloaded recommended kit to and from its
 * DownloadedAssetsInsideRecommendedKit row. Besides the usual document fields, the row carries the
 * kit unique id, the cached file location and the download state. RecommendedKitMapper uses the
 * reverse direction to rebuild each asset of a downloaded kit.
 */
package com.galladex.android.apps.mobile.database.modelmapper;

import com.galladex.android.apps.mobile.core.cache.DownloadProgressStatus;
import com.galladex.android.apps.mobile.database.daomodel.DownloadedAssetsInsideRecommendedKit;
import com.galladex.android.apps.mobile.model.Document;
import com.galladex.android.apps.mobile.model.Owner;

public class DownloadedAssetInsideKitMapper {

    /**
     * Always creates a new row. No field is null-guarded, so DownloadStatus and Owner must both be
     * set or the call throws a NullPointerException. The download state is stored as its numeric
     * value from getValue.
     */
    public static DownloadedAssetsInsideRecommendedKit getDownloadedAssetInsideKitForDocument(Document document) {
        DownloadedAssetsInsideRecommendedKit assetsInsideRecommendedKit = new DownloadedAssetsInsideRecommendedKit();
        assetsInsideRecommendedKit.setAssetId(String.valueOf(document.Id));
        assetsInsideRecommendedKit.setAssetKitUniqueId(document.assetKitId);
        assetsInsideRecommendedKit.setAssetType(document.AssetType);
        assetsInsideRecommendedKit.setCachedFileLocation(document.cachedFileLocation);
        assetsInsideRecommendedKit.setCreatedDate(document.CreatedDate);
        assetsInsideRecommendedKit.setDocumentType(document.DocType);
        assetsInsideRecommendedKit.setDownloadState(document.DownloadStatus.getValue());
        assetsInsideRecommendedKit.setFileSize(document.FileSize);
        assetsInsideRecommendedKit.setIsFlaggedAsset(document.Flagged);
        assetsInsideRecommendedKit.setModifiedDate(document.ModifiedDate);
        assetsInsideRecommendedKit.setOwner(document.Owner.DisplayName);
        assetsInsideRecommendedKit.setTitle(document.Title);
        assetsInsideRecommendedKit.setUrlToDownload(document.UrlToDownload);
        assetsInsideRecommendedKit.setUrlToView(document.UrlToView);

        return assetsInsideRecommendedKit;
    }

    public static Document getDocumentFromDownloadedAssetInsideKit(DownloadedAssetsInsideRecommendedKit assetsInsideRecommendedKit) {
        Document document = new Document();
        // The new Owner holds only the display name, because the row stores no other owner
        // details.
        document.Owner = new Owner();
        // The id is stored as text and parsed back; a non-integer value throws
        // NumberFormatException.
        document.Id = Integer.parseInt(assetsInsideRecommendedKit.getAssetId());
        document.assetKitId = assetsInsideRecommendedKit.getAssetKitUniqueId();
        document.Owner.DisplayName = assetsInsideRecommendedKit.getOwner();
        document.CreatedDate = assetsInsideRecommendedKit.getCreatedDate();
        document.ModifiedDate = assetsInsideRecommendedKit.getModifiedDate();
        document.Title = assetsInsideRecommendedKit.getTitle();
        document.UrlToView = assetsInsideRecommendedKit.getUrlToView();
        document.UrlToDownload = assetsInsideRecommendedKit.getUrlToDownload();
        document.FileSize = assetsInsideRecommendedKit.getFileSize();
        document.Flagged = assetsInsideRecommendedKit.getIsFlaggedAsset();
        document.DocType = assetsInsideRecommendedKit.getDocumentType();
        document.AssetType = assetsInsideRecommendedKit.getAssetType();
        // The stored state goes straight to getDownloadStatus, without the NONE fallback that
        // DocumentMapper applies to a missing state.
        document.DownloadStatus = DownloadProgressStatus.getDownloadStatus(assetsInsideRecommendedKit.getDownloadState());
        document.cachedFileLocation = assetsInsideRecommendedKit.getCachedFileLocation();
        return document;
    }

}
