/*
 * Converts a Document listed inside a recommended kit to and from its stored
 * AssetsInsideRecommededKit row. For multimedia documents the forward mapping may swap the
 * download URL for a media-server URL, so a round trip does not always return the original
 * UrlToDownload. The reverse mapping parses the stored string id back to an int and rebuilds an
 * Owner that holds only the display name.
 */
package com.galladex.android.apps.mobile.database.modelmapper;

import android.net.Uri;

import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.database.daomodel.AssetsInsideRecommededKit;
import com.galladex.android.apps.mobile.model.Document;
import com.galladex.android.apps.mobile.model.Owner;
import com.galladex.android.apps.mobile.ui.view.media.MediaUtility;

public class AssetInsideKitMapper {

    /**
     * Always creates a new row. document.Owner must be set, because its display name is read
     * without a check.
     */
    public static AssetsInsideRecommededKit getAssetInsideKitForDocumentAsset(Document document) {
        AssetsInsideRecommededKit assetsInsideRecommededKit = new AssetsInsideRecommededKit();
        assetsInsideRecommededKit.setAssetId(String.valueOf(document.Id));
        assetsInsideRecommededKit.setAssetKitUniqueId(document.assetKitId);
        assetsInsideRecommededKit.setAssetType(document.AssetType);
        assetsInsideRecommededKit.setCreatedDate(document.CreatedDate);
        assetsInsideRecommededKit.setDocumentType(document.DocType);
        assetsInsideRecommededKit.setFileSize(document.FileSize);
        assetsInsideRecommededKit.setIsFlaggedAsset(document.Flagged);
        assetsInsideRecommededKit.setModifiedDate(document.ModifiedDate);
        assetsInsideRecommededKit.setOwner(document.Owner.DisplayName);
        assetsInsideRecommededKit.setTitle(document.Title);
        String downloadUrl = document.UrlToDownload;
        // For multimedia assets, a non-null media-server URI takes the place of the document's own
        // download URL; if the lookup returns null, the original URL is kept. The lookup uses the
        // application context from the SavoApplication singleton, so that instance must exist.
        if (MediaUtility.isMultimediaAsset(document)) {
            Uri mediaServerUrl = MediaUtility.getServerMediaUri(SavoApplication.getInstance().getApplicationContext(), document);
            if (mediaServerUrl != null) {
                downloadUrl = mediaServerUrl.toString();
            }
        }
        assetsInsideRecommededKit.setUrlToDownload(downloadUrl);
        assetsInsideRecommededKit.setUrlToView(document.UrlToView);

        return assetsInsideRecommededKit;
    }

    /**
     * Fields the row has no column for, such as download status and cached file location, are not
     * set here.
     */
    public static Document getDocumentFromAssetInsideKit(AssetsInsideRecommededKit assetsInsideRecommededKit) {
        Document document = new Document();
        document.Owner = new Owner();
        // The id is stored as text. A value that is not a plain integer, such as "12a" or null,
        // makes Integer.parseInt throw NumberFormatException.
        document.Id = Integer.parseInt(assetsInsideRecommededKit.getAssetId());
        document.assetKitId = assetsInsideRecommededKit.getAssetKitUniqueId();
        document.Owner.DisplayName = assetsInsideRecommededKit.getOwner();
        document.UrlToView = assetsInsideRecommededKit.getUrlToView();
        document.CreatedDate = assetsInsideRecommededKit.getCreatedDate();
        document.ModifiedDate = assetsInsideRecommededKit.getModifiedDate();
        document.Title = assetsInsideRecommededKit.getTitle();
        document.UrlToDownload = assetsInsideRecommededKit.getUrlToDownload();
        document.FileSize = assetsInsideRecommededKit.getFileSize();
        document.Flagged = assetsInsideRecommededKit.getIsFlaggedAsset();
        document.DocType = assetsInsideRecommededKit.getDocumentType();
        document.AssetType = assetsInsideRecommededKit.getAssetType();
        return document;
    }

}
