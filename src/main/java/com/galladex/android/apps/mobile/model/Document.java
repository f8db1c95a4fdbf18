/*
 * Models one server document and derives what the UI and download code need from its DocType, Id,
 * preview list and multimedia URL list: icons, MIME types, file names, comment and rating paths,
 * and preview or download URLs. Several answers depend on local state. Once the download status is
 * COMPLETED, preview counts and preview URLs come from files under the cached location and from
 * content URIs. Before that they point at the remote preview service with the session token.
 * Multimedia documents pick a media URL by searching URL text for quality markers, and a set
 * assetKitId changes identifiers, content URI shapes and sharing permissions.
 */
package com.galladex.android.apps.mobile.model;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.core.cache.DownloadProgressStatus;
import com.galladex.android.apps.mobile.core.provider.ContentUriUtil;
import com.galladex.android.apps.mobile.core.service.DownloadType;
import com.galladex.android.apps.mobile.ui.view.media.MediaUtility;
import com.galladex.android.apps.mobile.util.FilePathUtil;

import java.io.File;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * Extends DownloadableAsset, whose download status, cached location and compliance settings drive
 * most of the decisions below.
 */
public class Document extends DownloadableAsset implements Serializable {

    // --------------------------------------------------------------------------------------------
    // Constants
    // --------------------------------------------------------------------------------------------
    private static final long serialVersionUID = -96967849319304067L;


    // --------------------------------------------------------------------------------------------
    // Instance Variables
    // --------------------------------------------------------------------------------------------

    public String assetKitId;

    public String Description;

    public String DocType;

    public String Uploaded;

    /**
     * Candidate media files for audio, video and flash documents; selection looks at each entry's
     * Url text and Bitrate, and updateWithDocument shares the source's list rather than copying
     * it.
     */
    public ArrayList<MultimediaUrls> MultimediaUrls;

    /**
     * One entry per preview page in page order; each entry's Id names the local preview file and
     * the id in remote preview URLs, so a page index and a preview Id are not interchangeable.
     */
    public Previews[] Previews;

    public boolean Flagged;

    /**
     * Server-supplied flag that isHtml5PreviewAvailable may also switch on after finding the HTML5
     * preview folder on disk; in this class only setHtml5PreviewAvailable and updateWithDocument
     * can switch it back off.
     */
    public boolean Html5PreviewAvailable;

    public boolean IsExternal;

    public String AssetType;

    public String UrlToCustomize;

    /**
     * Starts as UNKNOWN and becomes UP_TO_DATE when a download completes; any other state is set
     * only through setAssetStatus.
     */
    private AssetStatus assetStatus = AssetStatus.ASSET_STATUS_UNKNOWN;

    /**
     * Non-null when the document belongs to a kit, which changes getCryptId, getUniqueId, the
     * content URIs built for previews and the email and open-in permissions.
     */
    public String getAssetKitId() {
        return assetKitId;
    }

    /**
     * Lazily promotes the flag: if it is false but a cached copy exists and its HTML5 preview root
     * folder is present, the flag is set to true and stays true. With no cached location and a
     * false flag the answer is false.
     */
    public boolean isHtml5PreviewAvailable() {
        if (!Html5PreviewAvailable) {
            if (getCachedFileLocation() == null) return false;
            File html5PreviewRootPath = new File(FilePathUtil.RelativePathResolver.getHtml5PreviewRootPathForAssetWithRootPath(getCachedFileLocation()));
            if (html5PreviewRootPath.exists())
                setHtml5PreviewAvailable(true);
        }

        return Html5PreviewAvailable;
    }

    public void setHtml5PreviewAvailable(boolean html5PreviewAvailable) {
        Html5PreviewAvailable = html5PreviewAvailable;
    }

    /**
     * Each status carries a fixed integer so it can be stored and read back through getValue and
     * getAssetStatus.
     */
    public static enum AssetStatus {
        ASSET_STATUS_UNKNOWN(0), ASSET_STATUS_UP_TO_DATE(1), ASSET_STATUS_OUT_OF_DATE(2), ASSET_STATUS_RETIRED(3);

        int value;

        private AssetStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Any code outside 0 to 3 maps to UNKNOWN, e.g. 7 gives ASSET_STATUS_UNKNOWN, so reading a
         * stored value never throws.
         */
        public static AssetStatus getAssetStatus(int value) {
            AssetStatus retValue = ASSET_STATUS_UNKNOWN;
            switch (value) {
                case 0:
                    retValue = ASSET_STATUS_UNKNOWN;
                    break;
                case 1:
                    retValue = ASSET_STATUS_UP_TO_DATE;
                    break;
                case 2:
                    retValue = ASSET_STATUS_OUT_OF_DATE;
                    break;
                case 3:
                    retValue = ASSET_STATUS_RETIRED;
                    break;
            }
            return retValue;
        }
    }


    @Override
    public String getId() {
        // Converts the numeric Id to its decimal text, e.g. 42 becomes "42".
        return Id + "";
    }

    @Override
    public ThingType getThingType() {
        return ThingType.DOCUMENT;
    }

    @Override
    public int getIconRes() {
        // Flagged documents use the red-flag icon set; both sets are chosen from DocType.
        if (isFlagged())
            return getFlaggedIcon(DocType);
        else
            return getIcon(DocType);
    }

    @Override
    public String getCryptId() {
        // Kit documents use the kit id as the key; standalone ones fall back to the document id.
        return assetKitId == null ? getId() : assetKitId;
    }

    @Deprecated
    public String getUniqueFileName() {
        // Strips / : * ? " < > | from the title, then appends the id and raw DocType, e.g. title
        // "Q1: Plan?", Id 42 and DocType "pdf" give "Q1 Plan-42.pdf".
        return String.format("%1$s-%2$d.%3$s", this.Title.replaceAll("[\\/:*?\"<>|]", ""), this.Id, DocType);
    }

    /**
     * Delegates to the static getType, so a null DocType gives UNKNOWN.
     */
    public DocumentType getType() {
        return getType(this.DocType);
    }

    /**
     * DocType must be non-null here, because the static getMimeType calls equalsIgnoreCase on it.
     */
    public String getMimeType() {
        return getMimeType(this.DocType);
    }

    public String getDocumentPreviewUrl(DocumentPreviewType previewType) {
        // Relative path only, with the id and preview type name embedded, e.g. Id 42 with FULL
        // gives documents/42/Previews?PreviewType=FULL.
        return String.format("documents/%1$d/Previews?PreviewType=%2$s", this.Id, previewType.toString());
    }

    public String getDocumentFullPreviewUrl(String token, DocumentPreviewType previewType) {
        // Prefixes the service base, then appends the token and ModifiedDate in epoch
        // milliseconds, so the URL text differs whenever the document is modified; ModifiedDate
        // must be non-null.
        return "https://api.docs-service.example/2.0/" + getDocumentPreviewUrl(previewType)
                + String.format("&wrap_access_token=%1$s", token)
                + "&modifiedDate=" + this.ModifiedDate.getTime();
    }

    public String getFullPreviewUrl(String token, int previewId) {
        // Uses the FULL preview type through the static overload, with this document's id and
        // modification date.
        return getFullPreviewUrl(token, this.Id, previewId, this.ModifiedDate);
    }

    public String getThumbnailPreviewUrl(String token, int previewId) {
        // previewId is a preview entry's Id, not a page index.
        return getFullPreviewUrl(token, this.Id, previewId, DocumentPreviewType.THUMBNAIL, this.ModifiedDate);
    }

    public AssetStatus getAssetStatus() {
        return assetStatus;
    }

    public void setAssetStatus(AssetStatus assetStatus) {
        this.assetStatus = assetStatus;
    }

    @Override
    public boolean canDownload() {
        // A multimedia asset can be downloaded from its selected media URL unless retired;
        // otherwise, or without such a URL, the base class rules decide.
        if (MediaUtility.isMultimediaAsset(this)) {
            return (!isRetired() && getAppropriateMultimediaURL() != null) || super.canDownload();
        }

        return super.canDownload();
    }

    @Override
    public boolean canEmailAsLink() {
        // Kit documents without compliance settings may always be emailed as a link.
        if (assetKitId != null && ComplianceSettings == null)
            return true;
        return super.canEmailAsLink();
    }

    @Override
    public boolean canEmailAsAttachment() {

        // Kit documents without compliance settings always allow attachments.
        if (assetKitId != null && ComplianceSettings == null)
            return true;

        // Multimedia with compliance settings needs all of: not retired, emailing permitted, and
        // either a download URL or a selected media URL.
        if (MediaUtility.isMultimediaAsset(this) && ComplianceSettings != null) {
            return !isRetired() && ComplianceSettings.AllowEmailingOfDocuments && (getUrlToDownload() != null || getAppropriateMultimediaURL() != null);
        }
        return super.canEmailAsAttachment();

    }

    @Override
    public boolean canOpenIn() {
        // Same kit rule as for email: no compliance settings means open-in is allowed.
        if (assetKitId != null && ComplianceSettings == null)
            return true;

        return super.canOpenIn();
    }

    @Override
    public String getCommentUrl() {
        return getCommentUrl(this.Id);
    }

    @Override
    public String getRatingUrl() {
        return getRatingUrl(this.Id);
    }

    @Override
    public String getUrlToDownload() {
        // Returns null whenever canDownload is false, so callers must check the result.
        if (canDownload()) {
            if (MediaUtility.isMultimediaAsset(this)) {
                // Multimedia prefers the server media URI resolved by MediaUtility and only falls
                // back to the token-appended download URL when none is returned.
                Uri download = MediaUtility.getServerMediaUri(SavoApplication.getInstance().getApplicationContext(), this);
                if (download != null) {
                    return download.toString();
                } else {
                    // The token is joined with '?', so UrlToDownload is expected to carry no query
                    // string of its own.
                    return this.UrlToDownload + String.format("?wrap_access_token=%1$s", SavoApplication.getInstance().getToken());
                }
            } else
                return this.UrlToDownload + String.format("?wrap_access_token=%1$s", SavoApplication.getInstance().getToken());
        } else {
            return null;
        }
    }

    @Override
    public String getUrlToDownloadZip() {
        String urlZipFile = null;
        // Builds on getUrlToDownload, so the result is null exactly when that is null.
        String downloadUrl = getUrlToDownload();
        if (downloadUrl != null) {
            // Replaces every occurrence of "file", e.g. .../documents/42/file?wrap_access_token=T
            // becomes .../documents/42/zipfile?wrap_access_token=T.
            urlZipFile = downloadUrl.replace("file", "zipfile");

            // PDFs, and PPTs whose stored flag says HTML5 previews exist, ask the server to leave
            // previews out of the archive; this reads the field directly, not the disk-checking
            // getter.
            if (this.getType() == DocumentType.PDF || (this.getType() == DocumentType.PPT && Html5PreviewAvailable)) {
                urlZipFile += "&excludePreviews=1";
            }
        }

        return urlZipFile;
    }

    public static String getCommentUrl(int documentId) {
        // Example: documentId 42 gives documents/42/Comments.
        return String.format("documents/%1$d/Comments", documentId);
    }

    public static String getRatingUrl(int documentId) {
        return String.format("documents/%1$d/Rating", documentId);
    }

    public boolean isPreviewPresent() {
        // True only when getPreviewsCount, which may filter by files on disk, is above zero.
        return getPreviewsCount() > 0;
    }

    @Override
    public String getFileName() {
        // Uses the stripped title with the extension from getFileExtention, so multimedia files
        // get the real media extension rather than the mm type name.
        return String.format("%1$s.%2$s", this.Title.replaceAll("[\\/:*?\"<>|]", ""), getFileExtention(this.DocType));
    }

    @Override
    public void setDownloadStatus(DownloadProgressStatus downloadStatus) {
        super.setDownloadStatus(downloadStatus);

        // Only a completed download changes the asset status; progress updates or failures leave
        // it as it was.
        if (downloadStatus == DownloadProgressStatus.COMPLETED) {
            assetStatus = AssetStatus.ASSET_STATUS_UP_TO_DATE;
        }
    }

    /**
     * Works from the DocType field. Non-multimedia types return DocType itself as the extension.
     */
    private Object getFileExtention(String docType) {
        String extension = DocType;

        if (DocType.equalsIgnoreCase("mmvideo") || DocType.equalsIgnoreCase("mmaudio") || DocType.equalsIgnoreCase("mmflash"))
        {
            // Take the extension from the first multimedia url with a positive bitrate or a bitrate of -2.
            String fileUrl = "";
            // Picks the first entry whose Bitrate is positive or exactly -2; entries with 0 or any
            // other negative value are skipped.
            if (MultimediaUrls != null && MultimediaUrls.size() > 0) {
                for (MultimediaUrls mUrl : MultimediaUrls) {
                    if (mUrl.Bitrate > 0 || mUrl.Bitrate == -2) {
                        fileUrl = mUrl.Url;
                        break;
                    }
                }
            }

            try {
                // The extension is the text after the last dot of the URL path, e.g. path
                // /media/clip_640H.mp4 gives "mp4"; a path with no dot returns the whole path
                // because lastIndexOf gives -1.
                String path = new URL(fileUrl).getPath();
                extension = path.substring(path.lastIndexOf('.') + 1);
            } catch (MalformedURLException e) {
                // When no entry matched, fileUrl is empty and the URL constructor throws, so the
                // extension stays DocType, such as "mmvideo".
                e.printStackTrace();
            }
        }
        return extension;
    }

    @Override
    @Deprecated
    public int getStartingBytesEncrypted() {
        // Returns the inherited field unchanged.
        return startingBytesEncrypted;
    }

    // --------------------------------------------------------------------------------------------
    // Static Methods
    // --------------------------------------------------------------------------------------------

    public static String getFullPreviewUrl(String token, int documentId, int previewId, Date lastModified) {
        // Shortcut for the FULL preview type.
        return getFullPreviewUrl(token, documentId, previewId, DocumentPreviewType.FULL, lastModified);
    }

    public static String getHiDefPreviewUrl(String token, int documentId, int previewId, Date lastModified) {
        // Shortcut for the HIDEF preview type.
        return getFullPreviewUrl(token, documentId, previewId, DocumentPreviewType.HIDEF, lastModified);
    }

    public static String getFullPreviewUrl(String token, int documentId, int previewId, DocumentPreviewType previewType, Date lastModified) {
        // previewId fills both the id and ResourceId parameters, e.g. documentId 42, previewId 7
        // and FULL give documents/42/Previews?PreviewType=FULL&id=7&ResourceId=7, followed by the
        // token and the modification time in milliseconds.
        return "https://api.docs-service.example/2.0/" + String.format("documents/%1$d/Previews?PreviewType=%2$s&id=%3$d&ResourceId=%3$d", documentId, previewType.toString(), previewId)
                + String.format("&wrap_access_token=%1$s", token)
                + "&modifiedDate=" + lastModified.getTime();
    }

    /**
     * Resolves the type through getType, so a null or unrecognised DocType gets the generic icon.
     */
    public static int getIcon(String docType) {
        DocumentType documentypeEnum = getType(docType);
        // The -1 start is always overwritten because the switch has a default.
        int icon = -1;
        switch (documentypeEnum) {
            case DOC:
                icon = R.drawable.word;
                break;
            case PDF:
                icon = R.drawable.pdf;
                break;
            case PPT:
                icon = R.drawable.powerpoint;
                break;
            case XLT:
            case XLS:
                icon = R.drawable.excel;
                break;
            case BMP:
                icon = R.drawable.bmp;
                break;
            case JPG:
                icon = R.drawable.jpg;
                break;
            case TIF:
                icon = R.drawable.tif;
                break;
            case GIF:
            case PNG:
                icon = R.drawable.png;
                break;
            case MMVIDEO:
                icon = R.drawable.video;
                break;
            case MMFLASH:
                icon = R.drawable.flash;
                break;
            case MMAUDIO:
            case MP3:
                icon = R.drawable.audio;
                break;
            case TXT:
            case RTF:
                icon = R.drawable.text;
                break;
            case ODG:
            case ODP:
            case ODS:
            case ODT:
                // OpenDocument types have no dedicated icon and share the generic one.
                icon = R.drawable.unknown_asset_icon;
                break;

            default:
                icon = R.drawable.unknown_asset_icon;
        }
        return icon;
    }

    /**
     * Mirrors getIcon with red-flag variants; OpenDocument and unknown types keep the plain
     * generic icon because no flagged one exists for them.
     */
    public static int getFlaggedIcon(String docType) {
        DocumentType documentypeEnum = getType(docType);
        int icon = -1;
        switch (documentypeEnum) {
            case DOC:
                icon = R.drawable.word_red_flag;
                break;
            case PDF:
                icon = R.drawable.pdf_red_flag;
                break;
            case PPT:
                icon = R.drawable.powerpoint_red_flag;
                break;
            case XLT:
            case XLS:
                icon = R.drawable.excel_red_flag;
                break;
            case BMP:
                icon = R.drawable.bmp_red_flag;
                break;
            case JPG:
                icon = R.drawable.jpg_red_flag;
                break;
            case TIF:
                icon = R.drawable.tif_red_flag;
                break;
            case GIF:
            case PNG:
                icon = R.drawable.png_red_flag;
                break;
            case MMVIDEO:
                icon = R.drawable.video_red_flag;
                break;
            case MMFLASH:
                icon = R.drawable.flash_red_flag;
                break;
            case MMAUDIO:
            case MP3:
                icon = R.drawable.audio_red_flag;
                break;
            case TXT:
            case RTF:
                icon = R.drawable.text_red_flag;
                break;
            case ODG:
            case ODP:
            case ODS:
            case ODT:
            default:
                icon = R.drawable.unknown_asset_icon;
                break;
        }
        return icon;
    }

    /**
     * Null yields UNKNOWN. Matching ignores case and groups extensions, e.g. "MP4" gives MMVIDEO,
     * "m4a" gives MMAUDIO and "flv" gives MMFLASH, while "jpeg" is UNKNOWN because only "jpg" is
     * listed.
     */
    public static DocumentType getType(String docType) {
        if (docType == null) return DocumentType.UNKNOWN;

        if (docType.equalsIgnoreCase("doc") || docType.equalsIgnoreCase("docx"))
            return DocumentType.DOC;
        else if (docType.equalsIgnoreCase("txt"))
            return DocumentType.TXT;
        else if (docType.equalsIgnoreCase("rtf"))
            return DocumentType.RTF;
        else if (docType.equalsIgnoreCase("pdf"))
            return DocumentType.PDF;
        else if (docType.equalsIgnoreCase("ppt") || docType.equalsIgnoreCase("pptx"))
            return DocumentType.PPT;
        else if (docType.equalsIgnoreCase("xls") || docType.equalsIgnoreCase("xlsx"))
            return DocumentType.XLS;
        else if (docType.equalsIgnoreCase("bmp"))
            return DocumentType.BMP;
        else if (docType.equalsIgnoreCase("jpg"))
            return DocumentType.JPG;
        else if (docType.equalsIgnoreCase("odt"))
            return DocumentType.ODT;
        else if (docType.equalsIgnoreCase("odg"))
            return DocumentType.ODG;
        else if (docType.equalsIgnoreCase("odp"))
            return DocumentType.ODP;
        else if (docType.equalsIgnoreCase("ods"))
            return DocumentType.ODS;
        else if (docType.equalsIgnoreCase("png"))
            return DocumentType.PNG;
        else if (docType.equalsIgnoreCase("gif"))
            return DocumentType.GIF;
        else if (docType.equalsIgnoreCase("tif"))
            return DocumentType.TIF;
        else if (docType.equalsIgnoreCase("xlt"))
            return DocumentType.XLT;
        else if (docType.equalsIgnoreCase("mmvideo") || docType.equalsIgnoreCase("3gp") || docType.equalsIgnoreCase("mp4") || docType.equalsIgnoreCase("wmv") || docType.equalsIgnoreCase("mov") || docType.equalsIgnoreCase("mpg") || docType.equalsIgnoreCase("avi") || docType.equalsIgnoreCase("m4v"))
            return DocumentType.MMVIDEO;
        else if (docType.equalsIgnoreCase("mmflash") || docType.equalsIgnoreCase("swf") || docType.equalsIgnoreCase("flv"))
            return DocumentType.MMFLASH;
        else if (docType.equalsIgnoreCase("mmaudio") || docType.equalsIgnoreCase("mp3") || docType.equalsIgnoreCase("wma") || docType.equalsIgnoreCase("m4a"))
            return DocumentType.MMAUDIO;
        return DocumentType.UNKNOWN;
    }

    /**
     * docType must be non-null, since its first step calls equalsIgnoreCase on it. Known
     * extensions and the mm type names map to fixed MIME strings, e.g. "mmvideo" gives video/mp4.
     */
    public static String getMimeType(String docType) {

        if (docType.equalsIgnoreCase("doc")) {
            return "application/msword";
        } else if (docType.equalsIgnoreCase("docx")) {
            return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
        } else if (docType.equalsIgnoreCase("pdf")) {
            return "application/pdf";
        } else if (docType.equalsIgnoreCase("ppt")) {
            return "application/vnd.ms-powerpoint";
        } else if (docType.equalsIgnoreCase("pptx")) {
            return "application/vnd.openxmlformats-officedocument.presentationml.presentation";
        } else if (docType.equalsIgnoreCase("xls") || docType.equalsIgnoreCase("xlsx")) {
            return "application/vnd.ms-excel";
        } else if (docType.equalsIgnoreCase("xlsx")) {
            return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
        } else if (docType.equalsIgnoreCase("bmp")) {
            return "image/bmp";
        } else if (docType.equalsIgnoreCase("jpg")) {
            return "image/jpeg";
        } else if (docType.equalsIgnoreCase("mmvideo")) {
            return "video/mp4";
        } else if (docType.equalsIgnoreCase("mmflash")) {
            return "application/x-shockwave-flash";
        } else if (docType.equalsIgnoreCase("mmaudio")) {
            return "audio/mpeg";
        } else if (docType.equalsIgnoreCase("png")) {
            return "image/png";
        } else if (docType.equalsIgnoreCase("gif")) {
            return "image/gif";
        } else if (docType.equalsIgnoreCase("xlt")) {
            return "application/vnd.ms-excel";
        } else if (docType.equalsIgnoreCase("avi")) {
            return "video/x-msvideo";
        } else if (docType.equalsIgnoreCase("mpg") || docType.equalsIgnoreCase("mpeg")) {
            return "video/mpeg";
        } else if (docType.equalsIgnoreCase("wma")) {
            return "audio/x-ms-wma";
        } else if (docType.equalsIgnoreCase("3gp")) {
            return "video/3gpp";
        } else if (docType.equalsIgnoreCase("wmv")) {
            return "video/x-ms-wmv";
        } else if (docType.equalsIgnoreCase("mov")) {
            return "video/quicktime";
        } else if (docType.equalsIgnoreCase("m4a")) {
            return "audio/mp4a-latm";
        } else if (docType.equalsIgnoreCase("m4a")) {
            return "video/mp4a-latm";
        } else if (docType.equalsIgnoreCase("odp")) {
            return "application/vnd.oasis.opendocument.presentation";
        } else if (docType.equalsIgnoreCase("odt")) {
            return "application/vnd.oasis.opendocument.text";
        } else if (docType.equalsIgnoreCase("ods")) {
            return "application/vnd.oasis.opendocument.spreadsheet";
        } else if (docType.equalsIgnoreCase("odg")) {
            return "application/vnd.oasis.opendocument.graphics";
        } else {
            // Anything unlisted is looked up in Android's extension table, which returns null when
            // it has no mapping.
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(docType);
        }
    }

    @Override
    public String getUniqueId() {
        // Example: Id 42 alone gives "42"; with assetKitId "K7" it becomes "K742", so the same
        // document in different kits gets different ids.
        String uid = Id + "";

        if (assetKitId != null)
            uid = assetKitId + uid;

        return uid;
    }

    @Override
    public String getSavoItemTitle() {
        return Title;
    }

    /**
     * Before the download completes this is just the length of Previews. After it completes, the
     * count is based on local files.
     */
    public int getPreviewsCount() {
        int items = (Previews != null && Previews.length > 0) ? Previews.length : 0;

        if (getDownloadStatus() == DownloadProgressStatus.COMPLETED) {
            int count = 0;
            int filteredItems = 0;
            // With previews listed and no HTML5 previews, each listed preview is checked for a
            // file under the cached location; a null entry, a null path or an absent file counts
            // as missing.
            if (items > 0 && !isHtml5PreviewAvailable()) { // if items is 0 then we can skip the check.

                for (Previews preview : Previews) {

                    if (preview == null) {
                        count++;
                        continue;
                    }

                    String previewPath = FilePathUtil.RelativePathResolver.previewPathForAssetWithRootPath(getCachedFileLocation(), String.valueOf(preview.Id));
                    if (previewPath == null) {
                        count++;
                        continue;
                    }

                    File previewFile = new File(previewPath);
                    if (!previewFile.exists()) {
                        count++;
                        continue;
                    }
                }

                // The reported count stays the listed total even when some files are missing; only
                // the all-missing case below changes it.
                filteredItems = items;
            } else if (isHtml5PreviewAvailable()) {
                // With HTML5 previews, the count is the number of entries in the HTML5 preview
                // folder instead of the Previews array.
                String previewPath = FilePathUtil.RelativePathResolver.getHtml5PreviewRootPathForAssetWithRootPath(getCachedFileLocation());

                if (previewPath != null) {
                    File html5PathFile = new File(previewPath);
                    if (html5PathFile.exists()) {
                        File[] files = html5PathFile.listFiles();
                        filteredItems = files.length;

                        if (filteredItems > 0) {
                            for (File f : files) {
                                if (f == null || !f.exists())
                                    count++;
                            }
                        }
                    }
                }
            }
            // No previews are reported when every one of them is missing locally.
            if (filteredItems > 0 && count == filteredItems)
                filteredItems = 0;

            // Example: 3 listed previews with 1 file missing stays 3, with all 3 missing becomes
            // 0, and with nothing listed and no HTML5 folder it is 0.
            items = filteredItems;
        }

        return items;
    }

    /**
     * pageIndex must lie within Previews when the array is non-empty, since it is indexed
     * directly. The result is a content URI for local files after download, or a remote preview
     * URL before that.
     */
    public String getPreviewUrlForPageIndex(int pageIndex, DocumentPreviewType previewType) {

        int previewIndex = 0;
        String previewSource = null;

        // figure out the index before processing with the flags.
        if (Previews != null && Previews.length > 0) {
            // The preview's Id, not its position, identifies the local file and the remote
            // resource; it stays 0 when there are no previews.
            previewIndex = Previews[pageIndex].Id;
        }

        boolean isThumbail = previewType == DocumentPreviewType.THUMBNAIL ? true : false;

        // Downloaded PowerPoint files that have an HTML5 page for this index are served from the
        // HTML5 preview by page index.
        if (getType() == DocumentType.PPT && (getDownloadStatus() == DownloadProgressStatus.COMPLETED) && FilePathUtil.RelativePathResolver.getHtml5PreviewPathForAssetWithRootPath(getCachedFileLocation(), pageIndex) != null) {
            Uri uri = null;
            if (assetKitId != null)
                uri = ContentUriUtil.getHtmlThumbailPreviewUriForItemInsideKit(assetKitId, getId(), pageIndex, isThumbail);
            else
                uri = ContentUriUtil.getHtmlThumbailPreviewUriForItem(getId(), pageIndex, isThumbail);

            previewSource = uri.toString();
        } else if (getDownloadStatus() == DownloadProgressStatus.COMPLETED) { // get the preview uri and display.
            Uri uri = null;
            // Kit documents need the kit-scoped URI form; others use the plain item form.
            if (assetKitId != null)
                uri = ContentUriUtil.getPreviewUriForItemInsideKit(assetKitId, getId(), String.valueOf(previewIndex), isThumbail);
            else
                uri = ContentUriUtil.getPreviewUriForItem(getId(), String.valueOf(previewIndex), isThumbail);


            previewSource = uri.toString();
        } else {
            // Not yet downloaded: falls back to a token-carrying remote URL for the preview's Id.
            previewSource = getPreviewUrl(previewType, previewIndex);
        }

        return previewSource;
    }

    private String getPreviewUrl(DocumentPreviewType previewType, int previewIndex) {
        String url = null;
        String token = SavoApplication.getInstance().getToken();

        // THUMBNAIL and FILMSTRIP share the thumbnail URL; HTML and any other type use the full
        // preview URL.
        switch (previewType) {
            case THUMBNAIL:
            case FILMSTRIP:
                url = getThumbnailPreviewUrl(token, previewIndex);
                break;
            case FULL:
                url = getFullPreviewUrl(token, previewIndex);
                break;
            case HIDEF:
                url = getHiDefPreviewUrl(token, Id, previewIndex, ModifiedDate);
                break;
            default:
                url = getFullPreviewUrl(token, previewIndex);
                break;
        }
        return url;
    }

    @Override
    public DownloadType getDownloadSourceType() {
        // Audio and video are fetched as the raw file; every other type, flash included, comes as
        // a ZIP.
        DownloadType type = DownloadType.ZIP;

        if (getType() == DocumentType.MMAUDIO || getType() == DocumentType.MMVIDEO) {
            type = DownloadType.RAW;
        }
        return type;
    }

    /**
     * Returns null for non-multimedia documents or an empty list. Tries quality markers in order:
     * "1024H", then "640H", then "640M".
     */
    public String getAppropriateMultimediaURL() {
        String video = null;
        if (MediaUtility.isMultimediaAsset(this) && (MultimediaUrls != null && MultimediaUrls.size() > 0)) {
            video = findUrlForBitrate("1024H");
            if (video == null) {
                video = findUrlForBitrate("640H");
                if (video == null) {
                    video = findUrlForBitrate("640M");
                }
            }
        }
        return video;
    }

    public String findUrlForBitrate(String bitRate) {
        if (MultimediaUrls == null || MultimediaUrls.size() <= 0 || bitRate == null || bitRate.isEmpty())
            return null;

        String url = null;
        for (MultimediaUrls murl : MultimediaUrls) {
            // Matches by substring anywhere in the URL, so the first listed URL containing the
            // marker wins.
            if (murl.Url.contains(bitRate)) {
                url = new String(murl.Url);
                break;
            }
        }

        return url;
    }

    // Copies the owner, metadata, multimedia urls and previews from the given document.
    public void updateWithDocument(Document mosaicDocument) {

        // A fresh Owner is built so this document does not share the source's owner object; the
        // source's Owner must be non-null.
        Owner owner = new Owner();
        owner.DisplayName = mosaicDocument.Owner.DisplayName;
        owner.Email = mosaicDocument.Owner.Email;
        owner.Id = mosaicDocument.Owner.Id;

        Owner = owner;

        Id = mosaicDocument.Id;
        Title = mosaicDocument.Title;
        Status = mosaicDocument.Status;
        ModifiedDate = mosaicDocument.ModifiedDate;
        LastViewedDate = mosaicDocument.LastViewedDate;
        AverageRating = mosaicDocument.AverageRating;
        RatedBy = mosaicDocument.RatedBy;
        Rating = mosaicDocument.Rating;
        Library = mosaicDocument.Library;

        UrlToView = mosaicDocument.UrlToView;
        // The list is shared by reference with the source document.
        MultimediaUrls = mosaicDocument.MultimediaUrls;

        CommentCount = mosaicDocument.CommentCount;
        Description = mosaicDocument.Description;
        DocType = mosaicDocument.DocType;

        Html5PreviewAvailable = mosaicDocument.Html5PreviewAvailable;
        // Takes the size through the getter rather than the field.
        FileSize = mosaicDocument.getFileSize();

        // Existing previews are kept when the source has none; otherwise the array is cloned,
        // which copies the array but shares its entries.
        if (mosaicDocument.Previews != null) {
            Previews = mosaicDocument.Previews.clone();
        }
    }

}
