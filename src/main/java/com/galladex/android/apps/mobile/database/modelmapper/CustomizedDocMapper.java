/*
 * Maps a CustomizedDocument to and from its DownloadedCustDocuments row. Two download tracks run
 * side by side: the main file and a PDF, each with its own cached location, download state and
 * URL, plus a zip URL. Download states are stored as their numeric values and turned back into
 * DownloadProgressStatus through getDownloadStatus when read.
 */
package com.galladex.android.apps.mobile.database.modelmapper;

import com.galladex.android.apps.mobile.core.cache.DownloadProgressStatus;
import com.galladex.android.apps.mobile.database.daomodel.DownloadedCustDocuments;
import com.galladex.android.apps.mobile.model.CustomizedDocument;

public class CustomizedDocMapper {

    /**
     * Both DownloadStatus and downloadStatusPdf are read with getValue and no null check, so both
     * must be set before this is called. The asset id is later parsed with Integer.parseInt, so
     * getId() must yield an integer string for a round trip to work.
     */
    public static DownloadedCustDocuments getDownloadedCustomizedDoc(CustomizedDocument customizedDocument) {
        DownloadedCustDocuments downloadedAssets = new DownloadedCustDocuments();
        downloadedAssets.setAssetId(customizedDocument.getId());
        downloadedAssets.setOriginalDocId(customizedDocument.documentId);

        downloadedAssets.setCachedFileLocation(customizedDocument.cachedFileLocation);
        downloadedAssets.setCachedFileLocationPdf(customizedDocument.cachedFileLocationPdf);
        downloadedAssets.setDownloadState(customizedDocument.DownloadStatus.getValue());
        downloadedAssets.setDownloadStatePdf(customizedDocument.downloadStatusPdf.getValue());
        downloadedAssets.setCreatedDate(customizedDocument.CreatedDate);
        downloadedAssets.setOrignalFileName(customizedDocument.OriginalFileName);
        downloadedAssets.setDocumentType(customizedDocument.DocType);
        downloadedAssets.setUrlToDownload(customizedDocument.UrlToDownload);
        downloadedAssets.setUrlToDownloadPdf(customizedDocument.UrlToDownloadPDFFile);
        downloadedAssets.setUrlToDownloadZip(customizedDocument.UrlToDownloadZipFile);
        downloadedAssets.setTitle(customizedDocument.Title);

        return downloadedAssets;
    }

    public static CustomizedDocument getCustomizedDoc(DownloadedCustDocuments downloadedAssets) {
        CustomizedDocument customizedDocument = new CustomizedDocument();
        // Throws NumberFormatException if the stored asset id is not an integer string.
        customizedDocument.Id = Integer.parseInt(downloadedAssets.getAssetId());

        // The original document id is copied only when the row has one. A missing value leaves the
        // new object's own documentId in place instead of writing null.
        if (downloadedAssets.getOriginalDocId() != null) {
            customizedDocument.documentId = downloadedAssets.getOriginalDocId();
        }

        customizedDocument.cachedFileLocation = downloadedAssets.getCachedFileLocation();
        customizedDocument.cachedFileLocationPdf = downloadedAssets.getCachedFileLocationPdf();

        // The main status goes through setDownloadStatus, while the PDF status is assigned to the
        // field directly. Any extra work the setter does therefore applies only to the main file.
        customizedDocument.setDownloadStatus(DownloadProgressStatus.getDownloadStatus(downloadedAssets.getDownloadState()));

        customizedDocument.downloadStatusPdf = DownloadProgressStatus.getDownloadStatus(downloadedAssets.getDownloadStatePdf());

        customizedDocument.CreatedDate = downloadedAssets.getCreatedDate();
        customizedDocument.OriginalFileName = downloadedAssets.getOrignalFileName();
        customizedDocument.DocType = downloadedAssets.getDocumentType();
        customizedDocument.UrlToDownload = downloadedAssets.getUrlToDownload();
        customizedDocument.UrlToDownloadPDFFile = downloadedAssets.getUrlToDownloadPdf();
        customizedDocument.UrlToDownloadZipFile = downloadedAssets.getUrlToDownloadZip();
        customizedDocument.Title = downloadedAssets.getTitle();

        return customizedDocument;
    }

}
