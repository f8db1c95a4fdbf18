/*
 * Models a customized document that can arrive as an original file, a converted PDF and a zip,
 * each with its own download URL. The URL getters append the app's access token from
 * SavoApplication to the stored links, and getDownloadSourceType picks which link drives a
 * download. Two download states are kept: the inherited DownloadStatus for the original and
 * downloadStatusPdf for the PDF. getDownloadStatus merges them, and icons, previews and the
 * displayed file path all branch on those states. getDisplayDocumentType decides whether the
 * original or the PDF is shown, and getDisplayedCachedFilePath maps that choice to a cached file.
 */
package com.galladex.android.apps.mobile.model;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.core.cache.DownloadProgressStatus;
import com.galladex.android.apps.mobile.core.provider.ContentUriUtil;
import com.galladex.android.apps.mobile.core.service.DownloadType;
import com.galladex.android.apps.mobile.ui.helper.SavoConf;
import com.galladex.android.apps.mobile.util.DateUtils;
import com.galladex.android.apps.mobile.util.FilePathUtil;

import java.io.File;
import java.io.Serializable;

public class CustomizedDocument extends Document implements Serializable {

    private static final long serialVersionUID = 1450138955930418690L;

    public boolean isCustomized = true;

    public String UrlToDownloadPDFFile;

    /**
     * Local path of the downloaded PDF copy, read by getDisplayedCachedFilePath when the PDF is
     * the file to display.
     */
    public String cachedFileLocationPdf;

    public String UrlToDownloadZipFile;

    public String OriginalFileName;

    public int documentId;

    /**
     * Progress of the PDF download, kept apart from the inherited DownloadStatus of the original
     * file.
     */
    public DownloadProgressStatus downloadStatusPdf;

    public boolean isCustomizedDocument() {
        return true;
    }

    public int getIcon() {
        return getIcon(DocType);
    }

    @Override
    public DocumentType getType() {
        return getType(DocType);
    }

    @Override
    public boolean canEmailAsAttachment() {
        return true;
    }

    @Override
    public boolean canOpenIn() {
        return true;
    }

    public boolean CanDownload() {
        return UrlToDownload != null && UrlToDownload.length() > 0;
    }

    public boolean CanDownloadPDF() {
        return UrlToDownloadPDFFile != null && UrlToDownloadPDFFile.length() > 0;
    }

    /**
     * Only a null link yields null here; an empty link still gets the token appended.
     */
    public String getPDFFileDownloadUrl(){
        String res = null;

        if (UrlToDownloadPDFFile != null) {
            StringBuilder sb = new StringBuilder()
                    .append(UrlToDownloadPDFFile).append(String.format("&wrap_access_token=%1$s", SavoApplication.getInstance().getToken()));
            res = sb.toString();
        }
        return res;
    }

    @Override
    public String getUrlToDownload() {
        String dnUrl = null;
        // The PDF link wins over the original one, and an empty string counts as absent. The token
        // is joined with '&' here but with '?' for the raw URL below.
        if (UrlToDownloadPDFFile != null && !UrlToDownloadPDFFile.isEmpty()) {
            dnUrl = UrlToDownloadPDFFile +
                    String.format("&wrap_access_token=%1$s", SavoApplication.getInstance().getToken());
        } else if (canDownload()) {
            dnUrl = UrlToDownload +
                    String.format("?wrap_access_token=%1$s", SavoApplication.getInstance().getToken());
        }

        return dnUrl;
    }

    @Override
    public String getUrlToDownloadZip() {
        String res = null;

        if (UrlToDownloadZipFile != null) {
            StringBuilder sb = new StringBuilder()
                    .append(UrlToDownloadZipFile).append(String.format("&wrap_access_token=%1$s", SavoApplication.getInstance().getToken()));
            res = sb.toString();
        }
        return res;
    }

    public String getOriginalFileName() {
        return OriginalFileName;
    }

    @Override
    public String getSubTitle() {
        return String.format(SavoApplication.getInstance().getResources().getString(R.string.customized_document_item_subtitle),
                DateUtils.getDateDispMessage(CreatedDate, SavoApplication.getInstance().getResources().getString(R.string.dateutils_today)));
    }

    @Override
    public int getIconRes() {
        int result;

        // Uses the merged status, so a finished PDF alone is enough to show the normal type icon.
        if (getDownloadStatus() == DownloadProgressStatus.COMPLETED) {
            result = super.getIconRes();
        } else {
            if (SavoConf.isDeviceTablet) {
                result = R.drawable.customized_not_download_enabled;
            } else {
                result = R.drawable.customized_not_download_phone;
            }
        }

        return result;
    }

    @Override
    public int getPreviewsCount() {
        // Reads the original's own status, not the merged one: counting local HTML5 slides needs
        // the original file itself downloaded.
        if (DownloadStatus == DownloadProgressStatus.COMPLETED && getType() == DocumentType.PPT) {
            String path = FilePathUtil.RelativePathResolver.getHtml5PreviewRootPathForAssetWithRootPath(getCachedFileLocation());
            if (path != null) {
                File pathFile = new File(path);
                if (pathFile.exists()) {
                    File[] files = pathFile.listFiles();
                    return files != null ? files.length : 0;
                }
                // The preview root was resolved but is not on disk, so no previews are reported
                // instead of falling back to the server count.
                return 0;
            }
        }
        return super.getPreviewsCount();
    }

    @Override
    public String getPreviewUrlForPageIndex(int pageIndex, DocumentPreviewType imgType) {
        // Stays 0 when there are no server previews. When there are, pageIndex must lie inside
        // Previews or the lookup throws.
        int previewId = 0;
        if (Previews != null && Previews.length > 0) {
            previewId = Previews[pageIndex].Id;
        }
        boolean isThumbnail = (imgType != null && imgType == DocumentPreviewType.THUMBNAIL);

        // Sources are tried in order: a local HTML5 slide for a downloaded PPT, then a local
        // preview image for any completed download, else the remote preview URL carrying the
        // token.
        if (getType() == DocumentType.PPT && getDownloadStatus() == DownloadProgressStatus.COMPLETED
                && FilePathUtil.RelativePathResolver.getHtml5PreviewPathForAssetWithRootPath(getCachedFileLocation(), pageIndex) != null) {
            return ContentUriUtil.getHtmlThumbailPreviewUriForCustomizedDocument(getId(), pageIndex, isThumbnail).toString();
        } else if (getDownloadStatus() == DownloadProgressStatus.COMPLETED)
            return ContentUriUtil.getPreviewUriForCustomizedDocument(getId(), String.valueOf(previewId), isThumbnail).toString();

        return getFullPreviewUrl(SavoApplication.getInstance().getToken(), previewId);
    }

    public DocumentType getDisplayDocumentType() {
        DocumentType result = null;

        switch (getType()) {
            case PPT:
                // A PPT is shown as itself only when the original is downloaded and its HTML5
                // preview root resolves.
                if (DownloadStatus == DownloadProgressStatus.COMPLETED
                        && FilePathUtil.RelativePathResolver.getHtml5PreviewRootPathForAssetWithRootPath(getCachedFileLocation()) != null) {
                    result = DocumentType.PPT;
                } else {
                    if (downloadStatusPdf == DownloadProgressStatus.COMPLETED) {
                        result = DocumentType.PDF;
                    } else if (DownloadStatus == DownloadProgressStatus.COMPLETED
                            || downloadStatusPdf == DownloadProgressStatus.COMPLETED) {
                        //original downloaded, but no html5 previews and no pdf
                        result = null;
                    } else {
                        //neither download completed
                        result = DocumentType.PPT;
                    }
                    
                }
                break;
            case PDF:
                result = DocumentType.PDF;
                break;
            // A DOC is always displayed through its PDF conversion, even before any download, so
            // null marks the one case where only the original exists.
            case DOC:
                if (downloadStatusPdf == DownloadProgressStatus.COMPLETED) {
                    result = DocumentType.PDF;
                } else if (DownloadStatus == DownloadProgressStatus.COMPLETED || downloadStatusPdf == DownloadProgressStatus.COMPLETED) {
                    //original downloaded, but no pdf
                    result = null;
                } else {
                    //neither download completed
                    result = DocumentType.PDF;
                }
                break;
        }

        return result;
    }

    public String getDisplayedCachedFilePath() {
        String result = null;

        // A null display type, including any type without a switch case, falls back to the
        // original's cached path.
        if (getDisplayDocumentType() != null) {
            switch (getDisplayDocumentType()) {
                case PPT:
                    result = cachedFileLocation;
                    break;
                case PDF:
                    if (getType() == DocumentType.PDF) {
                        // For a native PDF the original file is preferred and the PDF copy is used
                        // only if the original path is null.
                        result = cachedFileLocation != null ? cachedFileLocation : cachedFileLocationPdf;
                    } else {
                        result = cachedFileLocationPdf;
                    }
                    break;
                case DOC:
                    result = cachedFileLocation;
                    break;
            }
        } else {
            result = cachedFileLocation;
        }

        return result;
    }

    @Override
    public DownloadProgressStatus getDownloadStatus() {
        DownloadProgressStatus result = null;

        // Either download counts, checked in priority order: canceling, in progress, starting,
        // completed, error, canceled. Example: original COMPLETED and PDF INPROGRESS gives
        // INPROGRESS. The superclass answer is used only when neither field matches any of these.
        if (DownloadStatus == DownloadProgressStatus.CANCELING || downloadStatusPdf == DownloadProgressStatus.CANCELING) {
            result = DownloadProgressStatus.CANCELING;
        } else if (DownloadStatus == DownloadProgressStatus.INPROGRESS || downloadStatusPdf == DownloadProgressStatus.INPROGRESS) {
            result = DownloadProgressStatus.INPROGRESS;
        } else if (DownloadStatus == DownloadProgressStatus.STARTING || downloadStatusPdf == DownloadProgressStatus.STARTING) {
            result = DownloadProgressStatus.STARTING;
        } else if (DownloadStatus == DownloadProgressStatus.COMPLETED || downloadStatusPdf == DownloadProgressStatus.COMPLETED) {
            result = DownloadProgressStatus.COMPLETED;
        } else if (DownloadStatus == DownloadProgressStatus.ERROR || downloadStatusPdf == DownloadProgressStatus.ERROR) {
            result = DownloadProgressStatus.ERROR;
        } else if (DownloadStatus == DownloadProgressStatus.CANCELED || downloadStatusPdf == DownloadProgressStatus.CANCELED) {
            result = DownloadProgressStatus.CANCELED;
        } else {
            result = super.getDownloadStatus();
        }

        return result;
    }

    @Override
    public DownloadType getDownloadSourceType() {
        DownloadType result = DownloadType.RAW;

        // A non-empty zip link takes precedence over a PDF link; with neither, the raw original is
        // downloaded.
        if (UrlToDownloadZipFile != null && !UrlToDownloadZipFile.isEmpty()) {
            result = DownloadType.ZIP;
        } else if (UrlToDownloadPDFFile != null && !UrlToDownloadPDFFile.isEmpty()) {
            result = DownloadType.PDF;
        }

        return result;
    }

}
