/*
 * Deletes, copies and moves files and directory trees, and empties the app's cache,
 * temporary-decryption and upload-media folders. The clear methods resolve their folders through
 * FilePathUtil.RelativePathResolver with the application instance. They hand those folders to
 * background threads running deleteFileRecursive, so they return before anything is deleted. mvDir
 * either renames or copies with recursiveCopy and then deletes the source. The copy helpers report
 * problems through a boolean or a printed stack trace instead of throwing.
 */
package com.galladex.android.apps.mobile.util;

import com.galladex.android.apps.mobile.core.SavoApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {


    /**
     * Marks where mvDir cuts each absolute path before comparing the remainders.
     */
    private static final String APP_PACKAGE = "com.galladex.android.apps.mobile";

    /**
     * Returns false for null; otherwise File.delete's result, which is false for a directory that
     * still has entries.
     */
    public static boolean deleteFile(File fileToDelete) {
        return fileToDelete != null ? fileToDelete.delete() : false;
    }

    /**
     * Depth-first, because File.delete refuses a non-empty directory. Failures are ignored, so one
     * undeletable child leaves its ancestors in place, and a null or missing path does nothing.
     */
    public static void deleteFileRecursive(final File path) {
        if (path != null && path.exists()) {
            if (path.isDirectory()) {
                if (path.listFiles() != null && path.listFiles().length > 0) {
                    for (File child : path.listFiles()) {
                        deleteFileRecursive(child);
                    }
                }
            }

            deleteFile(path);
        }
    }

    /**
     * Starts a new thread per call with no completion signal, so the path may still exist when
     * this returns.
     */
    public static void deleteFileRecursiveAsync(final File pathToDelete) {
        new Thread() {
            @Override
            public void run() {
                deleteFileRecursive(pathToDelete);
            }
        }.start();
    }

    /**
     * A single thread deletes the paths in list order and reads the list there, so the caller
     * should not change it afterwards.
     */
    public static void deleteFilesRecursiveAsync(final List<File> paths) {
        new Thread() {
            @Override
            public void run() {
                for (File aPath : paths) {
                    deleteFileRecursive(aPath);
                }
            }
        }.start();
    }

    /**
     * Removes the whole cache directory in the background, including the temporary decryption and
     * upload-media folders inside it. true means entries were present and deletion started, not
     * that it finished.
     */
    public static boolean clearImageCache() {
        boolean foundCache = false;
        File imagesCacheDir = SavoApplication.getInstance().getCacheDir();
        if (imagesCacheDir.listFiles() != null && imagesCacheDir.listFiles().length > 0) {
            foundCache = true;
            List<File> folders = new ArrayList<>();
            folders.add(imagesCacheDir);
            deleteFilesRecursiveAsync(folders);
        }

        return foundCache;
    }

    /**
     * Each folder is queued only when it holds entries. Without an external cache both paths name
     * the same folder and it is queued twice, and the second pass finds nothing to delete.
     */
    public static void clearTemporarilyDecryptedAssets() {


        List<File> foldersToBeDeleted = null;

        File internalTemporarilyDecryptedFiles = new File(FilePathUtil.RelativePathResolver.getInternalTemporarilyDecryptedFilePath(SavoApplication.getInstance()));
        if (internalTemporarilyDecryptedFiles.listFiles() != null && internalTemporarilyDecryptedFiles.listFiles().length > 0) {
            foldersToBeDeleted = new ArrayList<>();
            foldersToBeDeleted.add(internalTemporarilyDecryptedFiles);
        }

        File externalTemporarilyDecryptedFiles = new File(FilePathUtil.RelativePathResolver.getExternalTemporarilyDecryptedFilePath(SavoApplication.getInstance()));
        if (externalTemporarilyDecryptedFiles.listFiles() != null && externalTemporarilyDecryptedFiles.listFiles().length > 0) {
            if (foldersToBeDeleted == null) {
                foldersToBeDeleted = new ArrayList<>();
            }
            foldersToBeDeleted.add(externalTemporarilyDecryptedFiles);
        }

        if (foldersToBeDeleted != null && (!foldersToBeDeleted.isEmpty())) {
            deleteFilesRecursiveAsync(foldersToBeDeleted);
        }

    }

    /**
     * Queued even when the folder is missing, since deleteFileRecursive ignores a missing path.
     */
    public static void clearTemporarilyUploadMediaDirectory() {
        File temporarilyUploadMediaDir = new File(FilePathUtil.RelativePathResolver.getTemporarilyUploadMediaDirectory(SavoApplication.getInstance()));
        deleteFileRecursiveAsync(temporarilyUploadMediaDir);
    }



    /**
     * Both paths must contain the package name, or substring(-1) throws. When the parts from the
     * package name on are equal, a single renameTo is tried and its result returned with no copy
     * fallback; otherwise the tree is copied.
     */
    public static boolean mvDir(File srcDir, File destDir) {

        boolean status;
        String srcDirAbsPath = srcDir.getAbsolutePath();
        String destDirabsPath = destDir.getAbsolutePath();

        String relSrcDirAbsPath = srcDirAbsPath.substring(srcDirAbsPath.indexOf(APP_PACKAGE));
        String relDestDirAbsPath = destDirabsPath.substring(destDirabsPath.indexOf(APP_PACKAGE));


        if (relSrcDirAbsPath.equals(relDestDirAbsPath)) {
            status = srcDir.renameTo(destDir);
        } else {
            status = recursiveCopy(srcDir, destDir);
            // The source is deleted only if the copy succeeded.
            if (status) {
                // Runs on the calling thread, unlike the clear methods.
                deleteFileRecursive(srcDir);
            }
        }

        return status;
    }

    /**
     * For directories the result is true only when every nested copy succeeded.
     */
    private static boolean recursiveCopy(File src, File dest) {

        boolean status = false;
        if (src.isDirectory()) {

            if (!dest.exists()) {
                // A failed mkdirs is not checked here; it shows up as failed file copies beneath
                // it.
                dest.mkdirs();
            }

            String files[] = src.list();
            status = true;
            for (int i = 0; i < files.length; i++) {
                File srcFile = new File(src, files[i]);
                File destFile = new File(dest, files[i]);
                // recursiveCopy is evaluated before status, so every child is still copied after
                // an earlier failure; swapping the operands would skip the rest once status turned
                // false.
                status = recursiveCopy(srcFile, destFile) && status;
            }
        } else {

            InputStream in = null;
            OutputStream out = null;

            try {

                in = new FileInputStream(src);
                out = new FileOutputStream(dest);

                byte[] buf = new byte[1024 * 8];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                // Set only after the last write, so an interrupted copy reports false.
                status = true;
            } catch (Exception e) {
                SLog.log(6, "FileUtil", "Error when copying file");
                status = false;
            } finally {
                // A close or flush error is logged but leaves status as it was.
                try {
                    in.close();
                    out.flush();
                    out.close();
                } catch (Exception e) {
                    SLog.log(6, "FileUtil", "Error when trying to close streams after file copy");
                }

            }
        }

        return status;

    }

    /**
     * For a directory the result reflects only the target folder's creation when it was missing,
     * not the children's copies; a file is handed to copyFile.
     */
    public static boolean copyDirectory(File sourceLocation, File targetLocation) {
        boolean success = true;
        if (sourceLocation.isDirectory()) {
            if (!targetLocation.exists()) {
                success = targetLocation.mkdirs();
            }

            String[] children = sourceLocation.list();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    copyDirectory(new File(sourceLocation, children[i]),
                            new File(targetLocation, children[i]));
                }
            }
        } else {

            success = copyFile(sourceLocation, targetLocation);
        }
        return success;
    }

    /**
     * Overwrites the target. Any exception is printed and turned into false, so none reaches the
     * caller.
     */
    public static boolean copyFile(File sourceLocation, File targetLocation) {

        boolean success = false;

        try {

            InputStream in = new FileInputStream(sourceLocation);
            OutputStream out = new FileOutputStream(targetLocation);

            // Copy the bits from instream to outstream
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
            success = true;
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return success;
    }

    /**
     * Takes ownership of in, which is closed on every path, including when the target cannot be
     * opened. Errors are only printed, so the caller cannot tell whether the copy completed.
     */
    public static void copyInputStreamToFile(InputStream in, File file) {
        OutputStream out = null;

        try {
            out = new FileOutputStream(file);
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
