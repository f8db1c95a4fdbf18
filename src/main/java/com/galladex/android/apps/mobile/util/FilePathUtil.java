/*
 * Builds absolute path strings for the app's asset storage. Decrypted assets and kits go under the
 * internal files directory. Encrypted copies and temporary downloads go under the first external
 * files directory that passes a free-space check, falling back to the internal one. Temporary
 * decryption and upload folders go under the cache directories. Public builders nest narrower ones
 * down to getFilesRootDir or getFilesDirWithReqBytesAvailable, joining names with File.separator,
 * and most of them only compose strings while a few create a directory or scan one for a matching
 * file. Encrypted asset folders take the "_" postfix, so an asset's encrypted and decrypted
 * folders never share a name even when both sit under the same Assets directory.
 */
package com.galladex.android.apps.mobile.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.galladex.android.apps.mobile.core.SavoApplication;

import java.io.File;

public class FilePathUtil {

    /**
     * These folder names are joined to a base directory, and Assets and AssetKits serve both the
     * decrypted tree (internal files directory) and the encrypted tree (free-space-chosen base).
     */
    public static final String ASSET_DIRECTORY_NAME = "Assets";
    public static final String ASSET_KIT_DIRECTORY_NAME = "AssetKits";
    public static final String LOGO_FOLDER = "Logo";
    public static final String LOGO_FILE_NAME = "tenantLogo.jpg";
    public static final String TEMP_DOWNLOAD_DIR = "DownloadTemp";
    public static final String TEMPORARY_UPLOAD_MEDIA_DIR = "uploadMedia";

    public static final String TEMPORARY_DECRYPTION_FOLDER = "TemporaryDecryptionFolder";

    public static final String HTML5_DIRECTORY_NAME = "html5";

    /**
     * Appended under an encrypted asset folder by getHtml5PreviewRootPathForAssetWithRootPath,
     * giving <asset>_/html5/data/Thumbnails.
     */
    public static final String HTML5_THUMBNAILS_ROOT_PATH_COMPONENT = HTML5_DIRECTORY_NAME + "/data/Thumbnails";

    /**
     * Appended to an asset id to name its encrypted folder, so "a1" becomes "a1_"; file names
     * inside that folder do not get it.
     */
    public static final String ENCRYPTED_FILE_POSTFIX = "_";

    public static final String KIT_PREVIEWS_FOLDER_NAME = "KitPreviews";


    /**
     * Creates the Logo folder under the internal files directory when absent, so a caller can
     * write straight to the returned path; the logo file itself is not created. With files
     * directory F the result is F/Logo/tenantLogo.jpg.
     */
    public static synchronized String getTenantLogoFilePath(Context context) {

        // The outer class may call the nested class's private getFilesRootDir, and a null context
        // falls back to the application instance there.
        File tenantLogoFileFolder = new File(NewFilePathBuilder.getFilesRootDir(context) + File.separator + LOGO_FOLDER);
        if (!tenantLogoFileFolder.exists()) {
            tenantLogoFileFolder.mkdirs();
        }
        return tenantLogoFileFolder.getAbsolutePath() + File.separator + LOGO_FILE_NAME;
    }

    /**
     * Methods named ...WithBytesAvailable resolve their base through
     * getFilesDirWithReqBytesAvailable, so the base depends on free space at the moment of the
     * call; the decrypted-asset and preview paths always start at the internal files directory.
     */
    public static class NewFilePathBuilder{

        /**
         * Result is <base>/DownloadTemp/<kitName>/<assetName>, one asset's entry inside a kit's
         * download folder.
         */
        public static synchronized String tempDownloadRootPathForAssetInsideKitWithBytesAvailable(Context context, String kitName, String assetName, long bytesAvailable) {
            return tempDownloadRootFilePathForAssetKitWithBytesAvailable(context, kitName, bytesAvailable) + File.separator + assetName;
        }

        /**
         * Gives <base>/AssetKits/<kitName>, with <base> chosen afresh by a free-space check on
         * each call.
         */
        public static synchronized String getEncryptedAssetKitDirWithBytesAvailable(Context context, String kitName, long bytesAvailable) {
            return getEncryptedAssetKitsRootDirWithBytesAvailable(context, bytesAvailable) + File.separator + kitName;
        }

        public static synchronized String tempDownloadRootFilePathForAssetKitWithBytesAvailable(Context context, String kitName, long bytesAvailable) {
            return tempDownloadDirectoryWithBytesAvailable(context, bytesAvailable) + File.separator + kitName;
        }

        /**
         * Decrypted kit assets nest as <files>/AssetKits/<kitName>/<assetName>.
         */
        public static synchronized String rootFilePathForDecryptedAssetInKit(Context context, String kitName, String assetName) {
            return rootFilePathForDecryptedAssetKit(context, kitName) + File.separator + assetName;
        }

        public static synchronized String rootFilePathForDecryptedAssetKit(Context context, String kitName) {
            return getDecryptedAssetKitsRootDir(context) + File.separator + kitName;
        }

        /**
         * Standalone decrypted assets live at <files>/Assets/<assetName>, outside any kit.
         */
        public static synchronized String rootFilePathForDecryptedAsset(Context context, String assetName) {
            return getDecryptedAssetsRootDir(context) + File.separator + assetName;
        }

        public static synchronized String getDecryptedAssetsRootDir(Context context) {
            return getFilesRootDir(context) + File.separator + ASSET_DIRECTORY_NAME;
        }

        public static synchronized String getDecryptedAssetKitsRootDir(Context context) {
            return getFilesRootDir(context) + File.separator + ASSET_KIT_DIRECTORY_NAME;
        }

        /**
         * The file is named after its asset inside the asset's own folder: asset "a1" with
         * extension "pdf" gives <files>/Assets/a1/a1.pdf.
         */
        public static synchronized String rawFilePathForDecryptedAsset(Context context, String assetName, String fileExtension) {
            return rootFilePathForDecryptedAsset(context, assetName) + File.separator + assetName + "." + fileExtension;
        }

        /**
         * Same layout within a kit: kit "k", asset "a1" and "pdf" give
         * <files>/AssetKits/k/a1/a1.pdf.
         */
        public static synchronized String rawFilePathForDecryptedAssetInKit(Context context, String kitName, String assetName,
                                                                               String fileExtension) {
            return rootFilePathForDecryptedAssetInKit(context, kitName, assetName) + File.separator + assetName + "." + fileExtension;
        }

        /**
         * Encrypted counterpart of rawFilePathForDecryptedAsset, where the folder gains the
         * postfix but the file name does not: <base>/Assets/a1_/a1.pdf.
         */
        public static synchronized String rawFilePathForEncryptedAssetWithBytesAvailable(Context context, String assetName, String fileExtension, long bytesAvailable) {
            return rootFilePathForEncryptedAssetBytesAvailable(context, assetName, bytesAvailable) + File.separator + assetName + "." + fileExtension;
        }

        /**
         * For kit "k", asset "a1" and "pdf" the result is <base>/AssetKits/k/a1_/a1.pdf.
         */
        public static synchronized String rawFilePathForEncryptedAssetInsideKitWithBytesAvailable(Context context, String kitName, String assetName,
                                                                          String fileExtension, long bytesAvailable) {
            return rootFilePathForEncryptedAssetInsideKitBytesAvailable(context, kitName, assetName, bytesAvailable) + File.separator + assetName + "." + fileExtension;
        }

        /**
         * Without a kit the download gets its own folder: asset "a1" with "pdf" gives
         * <base>/DownloadTemp/a1/a1.pdf.
         */
        public static synchronized String tempDownloadRawFilePathWithBytesAvailable(Context context, String assetName, String fileExtension, long bytesAvailable) {
            return tempDownloadRootFilePathWithBytesAvailable(context, assetName, bytesAvailable) + File.separator + assetName + "." + fileExtension;
        }

        public static synchronized String tempDownloadRootFilePathWithBytesAvailable(Context context, String assetName, long bytesAvailable) {
            return tempDownloadDirectoryWithBytesAvailable(context, bytesAvailable) + File.separator + assetName;
        }

        /**
         * This five-argument overload takes kitName before assetName and puts the file directly in
         * the kit folder with no per-asset folder: <base>/DownloadTemp/k/a1.pdf.
         */
        public static synchronized String tempDownloadRawFilePathWithBytesAvailable(Context context, String kitName, String assetName, String fileExtension, long bytesAvailable) {
            return tempDownloadDirectoryWithBytesAvailable(context, bytesAvailable) + File.separator + kitName + File.separator + assetName + "." + fileExtension;
        }

        /**
         * Each call reruns the free-space check, so paths built by separate calls for the same
         * download can land on different volumes if free space changes in between.
         */
        public static synchronized String tempDownloadDirectoryWithBytesAvailable(Context context, long bytesAvailable) {
            return getFilesDirWithReqBytesAvailable(context, bytesAvailable) + File.separator + TEMP_DOWNLOAD_DIR;
        }

        public static synchronized String getEncryptedAssetKitsRootDirWithBytesAvailable(Context context, long bytesAvailable) {
            return getFilesDirWithReqBytesAvailable(context, bytesAvailable) + File.separator + ASSET_KIT_DIRECTORY_NAME;
        }

        public static synchronized String rootFilePathForEncryptedAssetBytesAvailable(Context context, String assetName, long bytesAvailable) {
            return getEncryptedAssetsRootDirWithBytesAvailable(context, bytesAvailable) + File.separator + assetName + ENCRYPTED_FILE_POSTFIX;
        }

        public static synchronized String rootFilePathForEncryptedAssetInsideKitBytesAvailable(Context context, String kitName, String assetName, long bytesAvailable) {
            return getEncryptedAssetKitDirWithBytesAvailable(context, kitName, bytesAvailable) + File.separator + assetName + ENCRYPTED_FILE_POSTFIX;
        }

        public static synchronized String getEncryptedAssetsRootDirWithBytesAvailable(Context context, long bytesAvailable) {
            return getFilesDirWithReqBytesAvailable(context, bytesAvailable) + File.separator + ASSET_DIRECTORY_NAME;
        }

        /**
         * Walks the app's external files directories, one per volume as listed by
         * ContextCompat.getExternalFilesDirs, and returns the first that passes
         * DeviceUtil.isSpaceAvailable for the requested byte count. If none does, the internal
         * files directory is tried with the same check, and null is returned when that also fails.
         */
        private static synchronized String getFilesDirWithReqBytesAvailable(Context context, long bytesAvailable) {
            String filesDirAvailable = null;
            File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
            if (dirs != null) {
                for (int i = 0; i < dirs.length; i++) {
                    // Entries of getExternalFilesDirs can be null for an unmounted volume, in
                    // which case the entry is skipped.
                    if (dirs[i] != null && DeviceUtil.isSpaceAvailable(dirs[i].getAbsolutePath(), bytesAvailable)) {
                        filesDirAvailable = dirs[i].getAbsolutePath();
                        break;
                    }
                }
            }
            // Runs only when no external directory qualified, and the internal directory must
            // still pass the space check rather than being returned unconditionally.
            if (filesDirAvailable == null) {
                String fd = getFilesRootDir(context);
                if (DeviceUtil.isSpaceAvailable(fd, bytesAvailable)) {
                    filesDirAvailable = fd;
                }
            }

            return filesDirAvailable;
        }

        /**
         * Passes a null kit name, which selects the standalone <files>/Assets/<assetName> root.
         */
        public static synchronized String getHtml5DecryptedFilePath(Context context, String assetName) {
            return getHtml5DecryptedFilePath(context, null, assetName);
        }

        /**
         * Looks in <asset root>/html5/ for a file whose extension is "html", compared
         * case-insensitively, and returns its full path. Returns null when the folder is missing,
         * cannot be listed or holds no match. listFiles has no fixed order, so with several html
         * files which one is returned is not defined.
         */
        public static synchronized String getHtml5DecryptedFilePath(Context context, String kitName, String assetName) {

            String decryptedAssetRootPath = null;
            if (kitName != null) {
                decryptedAssetRootPath = rootFilePathForDecryptedAssetInKit(context, kitName, assetName);
            } else {
                decryptedAssetRootPath = rootFilePathForDecryptedAsset(context, assetName);
            }

            StringBuilder filePathPrefix = new StringBuilder();
            filePathPrefix.append(decryptedAssetRootPath).append(File.separator).append(HTML5_DIRECTORY_NAME).append(File.separator);


            File assetHtml5Dir = new File(filePathPrefix.toString());
            String html5FilePath = null;
            if (assetHtml5Dir.exists()) {
                File [] files = assetHtml5Dir.listFiles();
                if (files != null) {
                    for (File fileFound : files) {
                        String fileNameFound = fileFound.getName();
                        // Only the text after the last dot counts: "index.HTML" matches, while
                        // "page.html.bak" yields "bak" and "index.htm" yields "htm", so neither
                        // matches.
                        int extensionIndex = fileNameFound.lastIndexOf(".");
                        if (extensionIndex != -1) {
                            String detectedFileExtension = fileNameFound.substring(fileNameFound.lastIndexOf(".") + 1,
                                    fileNameFound.length());
                            if (detectedFileExtension != null && detectedFileExtension.equalsIgnoreCase("html")) {
                                // Appending changes the builder itself, which is harmless only
                                // because the loop stops right after.
                                html5FilePath = filePathPrefix.append(fileNameFound).toString();
                                break;
                            }
                        }
                    }
                }
            }

            return html5FilePath;
        }

        /**
         * Previews always sit under the internal files directory, wherever the kit's encrypted
         * files were stored.
         */
        public static synchronized String getPreviewsFolderPathForDocumentsInsideRecommendedKit(Context context) {
            return getFilesRootDir(context) + File.separator + KIT_PREVIEWS_FOLDER_NAME;
        }

        public static synchronized String getPreviewsFolderForRecommendedKit(Context context, String kitId) {
            return getPreviewsFolderPathForDocumentsInsideRecommendedKit(context) + File.separator + kitId;
        }

        /**
         * Lets paths be built without a Context by using the application singleton; the
         * cache-based methods below have no such fallback.
         */
        private static String getFilesRootDir(Context context) {
            String filesdir;
            if (context != null) {
                filesdir = context.getFilesDir().getAbsolutePath();
            } else {
                filesdir = SavoApplication.getInstance().getFilesDir().getAbsolutePath();
            }
            return filesdir;
        }

        /**
         * Creates <cache>/uploadMedia when absent and returns <cache>/uploadMedia/<fileName>. The
         * name is used as given, so the same name always yields the same path, and no file is
         * created here.
         */
        public static synchronized String getNewTemporarilyUploadMediaFile(Context context, String fileName) {

            File temporarilyUploadMediaFileFolder = new File(RelativePathResolver.getTemporarilyUploadMediaDirectory(context));
            if (!temporarilyUploadMediaFileFolder.exists()) {
                temporarilyUploadMediaFileFolder.mkdirs();
            }
            return temporarilyUploadMediaFileFolder.getAbsolutePath() + File.separator + fileName;
        }


    }

    /**
     * Resolves paths under the cache directories or under a root path supplied by the caller;
     * unlike NewFilePathBuilder these methods never choose a volume, and several are not
     * synchronized.
     */
    public static class RelativePathResolver {

        /**
         * The context is dereferenced directly, so it must not be null here.
         */
        public static synchronized String getTemporarilyUploadMediaDirectory(Context context) {
            String cacheDirPath = context.getCacheDir().getAbsolutePath();
            return cacheDirPath + File.separator + TEMPORARY_UPLOAD_MEDIA_DIR;
        }

        public static String getInternalTemporarilyDecryptedFilePath(Context context) {
            String cacheDirPath = context.getCacheDir().getAbsolutePath();
            return cacheDirPath + File.separator + TEMPORARY_DECRYPTION_FOLDER;
        }

        /**
         * Falls back to the internal cache when getExternalCacheDir returns null, and in that case
         * returns the same path as getInternalTemporarilyDecryptedFilePath.
         */
        public static String getExternalTemporarilyDecryptedFilePath(Context context) {
            String cacheDirPath;
            File externalCacheDir = context.getExternalCacheDir();
            if (externalCacheDir != null) {
                cacheDirPath = externalCacheDir.getAbsolutePath();
            } else {
                cacheDirPath = context.getCacheDir().getAbsolutePath();
            }
            return cacheDirPath + File.separator + TEMPORARY_DECRYPTION_FOLDER;
        }

        /**
         * Gives <temp decryption folder>/<documentId>.<extension> without creating the folder, so
         * it must exist before anything is written there.
         */
        public static String filePathForTemporarilyDecryptedAsset(Context context, String documentId, String fileExtensionName) {
            String tmpDir = getExternalTemporarilyDecryptedFilePath(context);
            File temporaryDir = new File(tmpDir);
            temporaryDir = new File(temporaryDir.getAbsoluteFile() + File.separator + documentId + "." + fileExtensionName);
            return temporaryDir.getAbsolutePath();
        }

        public static synchronized String rawFilePathForAsset(String assetRootPath, String assetId, String fileExtension) {
            return assetRootPath + File.separator + assetId + "." + fileExtension;
        }

        /**
         * Differs from rawFilePathForEncryptedAssetInKit only by the postfix on the asset folder:
         * root "/r", id "a1" and "pdf" give /r/a1/a1.pdf here and /r/a1_/a1.pdf there.
         */
        public static synchronized String rawFilePathForAssetInKit(String rootPath, String assetId, String fileExtension) {
            return rootFilePathForAssetInKit(rootPath, assetId) + File.separator + assetId + "." + fileExtension;
        }

        public static synchronized String rawFilePathForEncryptedAssetInKit(String rootPath, String assetId, String fileExtension) {
            return rootFilePathForEncryptedAssetInKit(rootPath, assetId) + File.separator + assetId + "." + fileExtension;
        }

        public static synchronized String rootFilePathForAssetInKit(String rootPath, String assetId) {
            return rootPath + File.separator + assetId;
        }

        /**
         * Returns the first .png, .jpeg or .jpg file found in <assetRootPath>/<assetId>/, matching
         * the suffix case-insensitively, or null when the folder is missing, cannot be listed or
         * has no image. With several images the pick is not defined, as listFiles has no fixed
         * order.
         */
        public static synchronized String previewPathForAssetWithRootPath(String assetRootPath, String assetId) {

            String previewName = null;
            StringBuilder thumbNailFilePathBuilder = new StringBuilder(assetRootPath);
            //add the asset dir to look up the preview in
            thumbNailFilePathBuilder.append(File.separator).append(assetId).append(File.separator);
            File thumbnailFolder = new File(thumbNailFilePathBuilder.toString());
            if (thumbnailFolder.exists()) {
                File [] files = thumbnailFolder.listFiles();
                if (files != null) {
                    for (File aFile : files) {
                        String aFileName = aFile.getName().toLowerCase();
                        if (aFileName.endsWith(".png") || aFileName.endsWith(".jpeg") || aFileName.endsWith(".jpg")) {
                            // The original-case name is appended rather than the lowercased copy,
                            // so the path still resolves on a case-sensitive file system.
                            previewName = aFile.getName();
                            thumbNailFilePathBuilder.append(previewName);
                            return thumbNailFilePathBuilder.toString();
                        }
                    }
                }
            }

            return null;
        }

        /**
         * Same scan as previewPathForAssetWithRootPath but accepts only names ending in lowercase
         * ".png", so "thumb.PNG" or "thumb.jpg" is not returned. It looks in
         * <assetRootPath>/<assetId>/ without the encrypted postfix.
         */
        public static synchronized String previewPathForEncryptedAssetInKit(String assetRootPath, String kitId,
                                                                            String assetId) {

            String previewName = null;
            StringBuilder thumbNailFilePathBuilder = new StringBuilder(assetRootPath);
            //add the asset dir to look up the preview in
            thumbNailFilePathBuilder.append(File.separator).append(assetId).append(File.separator);
            File thumbnailFolder = new File(thumbNailFilePathBuilder.toString());
            if (thumbnailFolder.exists()) {
                File [] files = thumbnailFolder.listFiles();
                if (files != null) {
                    for (File aFile : files) {
                        if (aFile.getName().endsWith(".png")) {
                            previewName = aFile.getName();
                            thumbNailFilePathBuilder.append(previewName);
                            return thumbNailFilePathBuilder.toString();
                        }
                    }
                }
            }

            return null;
        }

        public static synchronized String rootFilePathForEncryptedAssetInKit(String rootPath, String assetId) {
            return rootPath + File.separator + assetId + ENCRYPTED_FILE_POSTFIX;
        }

        /**
         * Adds the "_" postfix to reach the encrypted asset folder, then looks up the slide
         * thumbnail there; a null root gives null.
         */
        public static synchronized String getHtml5PreviewPathForAssetInKitWithRootPath(String assetsRootDirPath, String assetId, int index) {

            if (assetsRootDirPath == null) return null;

            String encryptedAssetRootPath =rootFilePathForEncryptedAssetInKit(assetsRootDirPath, assetId);
            return getHtml5PreviewPathForAssetWithRootPath(encryptedAssetRootPath, index);
        }

        public static synchronized String getHtml5PreviewPathForAssetWithRootPath(String encAssetRootDirPath, int index) {

            if (encAssetRootDirPath == null) return null;

            // index is zero-based while slide files are numbered from one: index 0 looks for
            // <root>/html5/data/Thumbnails/Slide1.jpg and index 2 for Slide3.jpg.
            File thumbNailsDir = new File(getHtml5PreviewRootPathForAssetWithRootPath(encAssetRootDirPath) + File.separator + String.format("Slide%d.jpg", (index + 1)));
            // Only an existing thumbnail is returned, otherwise null.
            if (thumbNailsDir.exists()) {
                return thumbNailsDir.getAbsolutePath();
            }

            return null;
        }

        public static synchronized String getHtml5PreviewRootPathForAssetWithRootPath(String encryptedAssetRootDir) {

            // The folder path is built without checking that it exists.
            if (encryptedAssetRootDir == null) return null;

            String assetRootDir = encryptedAssetRootDir + File.separator + HTML5_THUMBNAILS_ROOT_PATH_COMPONENT;
            return assetRootDir;
        }

        /**
         * Method that find an encrypted file path that contains an ".html" extension.
         * This is used to find a file path of encrypted head html 5 file, for which the name
         * of the file is random.
         * @param decryptedAssetRootPath : identifies the asset ( document, kit)
         * @return : encrypted file path
         */
        public static synchronized String getHtml5EncryptedFilePath(String decryptedAssetRootPath) {

            // Same scan as getHtml5DecryptedFilePath, but rooted at a path given by the caller
            // instead of one built from a Context.
            StringBuilder filePathPrefix = new StringBuilder();

            filePathPrefix.append(decryptedAssetRootPath).append(File.separator).append(HTML5_DIRECTORY_NAME).append(File.separator);

            File assetHtml5Dir = new File(filePathPrefix.toString());
            String decryptedHtml5FilePath = null;

            //find a file matching the html 5 extension
            if (assetHtml5Dir.exists()) {
                File [] files = assetHtml5Dir.listFiles();
                if (files != null) {
                    for (File fileFound : files) {
                        String decryptedFileName = fileFound.getName();
                        int extensionIndex = decryptedFileName.lastIndexOf(".");
                        if (extensionIndex != -1) {
                            String detectedFileExtension = decryptedFileName.substring(decryptedFileName.lastIndexOf(".") + 1,
                                    decryptedFileName.length());
                            if (detectedFileExtension != null && detectedFileExtension.equalsIgnoreCase("html")) {
                                decryptedHtml5FilePath = filePathPrefix.append(decryptedFileName).toString();
                                return decryptedHtml5FilePath;
                            }
                        }
                    }
                }
            }

            return decryptedHtml5FilePath;
        }


    }
}
