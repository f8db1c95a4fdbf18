/*
 * Streams a zip archive entry by entry and hands each entry's data to a caller-supplied
 * UnzipHandler, which decides what to do with it. The utility itself only resolves target paths,
 * skips entries that would land outside the destination, and reports start and completion. A
 * cancel flag stops the loop between entries. Static helpers delete an extracted tree and find an
 * extracted file by extension.
 */
package com.galladex.android.apps.mobile.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

/**
 * This utility extracts files and directories of a standard zip file to a
 * destination directory.
 * 
 * 
 */
public class UnzipUtility {

    /**
     * Once cancelUnzipTask sets it, it is never cleared, so later unzip calls on this instance
     * return false at once.
     */
    private boolean mIsCancelled = false;
    private UnzipHandler mUnzipHandler;

    /**
     * Extracts a zip stream to the directory specified by unzipLocation (will
     * be created if does not exists). Every entry found is passed to the
     * handler.
     * 
     * @param inputStream
     *            zip data
     * @param unzipLocation
     *            destination directory
     * @return result of the handler's onUnzipComplete, false on error
     */
    public boolean unzip(InputStream inputStream, String unzipLocation) {
        BufferedInputStream buf = null;
        ZipInputStream zipIn = null;
        try {

            if(mIsCancelled){
                return false;
            }

            buf = new BufferedInputStream(inputStream);
            zipIn = new ZipInputStream(buf);

            File outputFolder = new File(unzipLocation);
            if (!outputFolder.exists()) {
                outputFolder.mkdirs();
            }

            if (mUnzipHandler != null) {
                mUnzipHandler.onUnzipStart();
            }

            ZipEntry entry = null;


            while ((entry = zipIn.getNextEntry()) != null) {
                if( mIsCancelled ){
                    break;
                }
                // Entry names are resolved against the destination; a name such as "../x" resolves
                // outside it and is skipped without reaching the handler.
                File zipOutputFile = new File(outputFolder, entry.getName());
                if (!isInsideFolder(outputFolder, zipOutputFile)) {
                    zipIn.closeEntry();
                    continue;
                }

                if (mUnzipHandler != null) {
                    // zipIn is positioned at this entry, so reading it yields only this entry's
                    // bytes; getCompressedSize is -1 when the size is unknown.
                    mUnzipHandler.fileFound(zipIn, zipOutputFile, entry.getCompressedSize());
                }

                zipIn.closeEntry();
                if( mIsCancelled ){
                    break;
                }
            }

            // The handler's result is returned even after a cancel; without a handler the method
            // returns false.
            if (mUnzipHandler != null) {
                return mUnzipHandler.onUnzipComplete();
            }

        } catch (ZipException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            try {
                if (zipIn != null) {
                    zipIn.close();
                }
                if (buf != null) {
                    buf.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;

    }

    /**
     * Canonical paths resolve ".." and links before the comparison, and the added separator stops
     * "/a/bc" from counting as inside "/a/b".
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String folderPath = folder.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String folderPrefix = folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator;
        return filePath.equals(folderPath) || filePath.startsWith(folderPrefix);
    }

    public void setUnzipHandler(UnzipHandler unzippedFileHandler) {
        mUnzipHandler = unzippedFileHandler;
    }

    /**
     * @param filePath
     *            file or directory to delete recursively
     */
    public static void deleteUnzippedFiles(String filePath) {
        File file = new File(filePath);
        if(file.exists()){
            DeleteRecursive(file);
        }

    }

    /**
     * Children are deleted first because File.delete fails on a directory that is not empty.
     */
    private static void DeleteRecursive(File fileOrFolder) {
        if (fileOrFolder.isDirectory()) {
            for (File child : fileOrFolder.listFiles()) {
                DeleteRecursive(child);
            }
        }
        fileOrFolder.delete();
    }

    /**
     * Returns the first file in savoAppDirectory/notesAppId, in listing order, whose name contains
     * fileExtension anywhere, or "" when none is found.
     */
    public static String getAssetLocationInsideZip(String savoAppDirectory, int notesAppId, String fileExtension) {
        String path = savoAppDirectory + File.separator + notesAppId;
        File folder = new File(path);
        if ((folder.exists()) && folder.isDirectory()) {
            for (final File fileEntry : folder.listFiles()) {
                if (fileEntry.isFile() && fileEntry.getName().contains(fileExtension)) {
                    return fileEntry.getAbsolutePath();

                }
            }
        }

        return "";

    }

    public void cancelUnzipTask() {
        mIsCancelled = true;
    }

    public static interface UnzipHandler {
        public void onUnzipStart();

        public void fileFound(InputStream inputStream, File outputFile, long compressedSize) throws IOException;

        public boolean onUnzipComplete();
    }

}
