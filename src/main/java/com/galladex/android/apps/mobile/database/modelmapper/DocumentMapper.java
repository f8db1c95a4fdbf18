/*
 * Moves a Document between the app model and the DownloadedAssets row used for downloaded assets.
 * getDownloadedAsset writes into a row the caller passes and returns it; it skips null status,
 * owner and asset status, so earlier column values survive. getDoument builds a new Document and
 * fills defaults where the row holds null. The asset id travels as a string in the row and as an
 * int in the model.
 */
package com.galladex.android.apps.mobile.database.modelmapper;

import com.galladex.android.apps.mobile.core.cache.DownloadProgressStatus;
import com.galladex.android.apps.mobile.database.daomodel.DownloadedAssets;
import com.galladex.android.apps.mobile.model.CustomizedDocument;
import com.galladex.android.apps.mobile.model.Document;
import com.galladex.android.apps.mobile.model.Owner;

public class DocumentMapper {

    /**
     * Because the row is reused, a null DownloadStatus, Owner or asset status leaves the previous
     * value in that column rather than clearing it.
     */
    public static DownloadedAssets getDownloadedAsset(DownloadedAssets downloadedAssets, Document document) {
        downloadedAssets.setAssetId(String.valueOf(document.Id));
        downloadedAssets.setAssetType(document.AssetType);
        downloadedAssets.setCachedFileLocation(document.cachedFileLocation);
        downloadedAssets.setCreatedDate(document.CreatedDate);
        downloadedAssets.setDocumentType(document.DocType);

        if (document.DownloadStatus != null) {
            downloadedAssets.setDownloadState(document.DownloadStatus.getValue());
        }

        downloadedAssets.setFileSize(document.FileSize);

        if (document.getClass() == CustomizedDocument.class) {
            CustomizedDocument customizedDocument = (CustomizedDocument)document;
        }

        downloadedAssets.setIsFlaggedAsset(document.Flagged);
        downloadedAssets.setModifiedDate(document.ModifiedDate);

        if (document.Owner != null) {
            downloadedAssets.setOwner(document.Owner.DisplayName);
        }

        downloadedAssets.setTitle(document.Title);
        downloadedAssets.setUrlToDownload(document.UrlToDownload);
        downloadedAssets.setUrlToView(document.UrlToView);
        if (document.getAssetStatus() != null) {
            downloadedAssets.setAssetUpdateStatus(document.getAssetStatus().getValue());
        }
        return downloadedAssets;
    }

    /**
     * The owner is rebuilt with only its display name. Flagged, download status and asset status
     * are restored along with the plain fields.
     */
    public static Document getDoument(DownloadedAssets downloadedAssets) {
        Document document = new Document();
        // Throws NumberFormatException if the stored id is not an integer string, including when
        // it is null.
        document.Id = Integer.parseInt(downloadedAssets.getAssetId());

        if (document.Owner == null) {
            document.Owner = new Owner();

        }
        document.Owner.DisplayName = downloadedAssets.getOwner();


        document.CreatedDate = downloadedAssets.getCreatedDate();
        document.ModifiedDate = downloadedAssets.getModifiedDate();
        document.Title = downloadedAssets.getTitle();
        document.UrlToDownload = downloadedAssets.getUrlToDownload();
        document.DocType = downloadedAssets.getDocumentType();
        document.AssetType = downloadedAssets.getAssetType();
        document.cachedFileLocation = downloadedAssets.getCachedFileLocation();
        document.FileSize = downloadedAssets.getFileSize();
        document.UrlToView = downloadedAssets.getUrlToView();

        // A row saved while the Document's status was null comes back as NONE rather than null.
        if (downloadedAssets.getDownloadState() == null) {
            document.DownloadStatus = DownloadProgressStatus.NONE;
        } else {
            document.DownloadStatus = DownloadProgressStatus.getDownloadStatus(downloadedAssets.getDownloadState());
        }

        document.Flagged = downloadedAssets.getIsFlaggedAsset();

        // The update status works the same way: a missing column becomes ASSET_STATUS_UNKNOWN, and
        // any stored value is converted by getAssetStatus.
        if (downloadedAssets.getAssetUpdateStatus() == null) {
            document.setAssetStatus(Document.AssetStatus.ASSET_STATUS_UNKNOWN);
        } else {
            document.setAssetStatus(Document.AssetStatus.getAssetStatus(downloadedAssets.getAssetUpdateStatus()));
        }

        return document;
    }

}
