/*
 * Copies an already downloaded, encrypted asset to a new storage location and records the copy as
 * a downloaded item. The source document comes from the task bundle. process builds a new Document
 * from it, points it at a path from the new cache layout, and walks the source tree. Directories
 * are recreated, anything under a name ending in .previews is copied byte for byte, and all other
 * files are decrypted and re-encrypted. One counter accumulates bytes across all files and each
 * buffer write reports progress. postProcess then saves the new document as completed or failed,
 * and notifyProcessStatus sends the matching event.
 */
package com.galladex.android.apps.mobile.core.service.task.kit;

import android.content.Context;
import android.os.Bundle;

import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.core.cache.DownloadProgressStatus;
import com.galladex.android.apps.mobile.core.crypt.CipherGen;
import com.galladex.android.apps.mobile.core.service.task.Task;
import com.galladex.android.apps.mobile.core.service.task.TaskEvent;
import com.galladex.android.apps.mobile.core.service.task.TaskServiceListener;
import com.galladex.android.apps.mobile.core.service.task.TaskStatusListener;
import com.galladex.android.apps.mobile.database.facade.DownloadedItemsFacade;
import com.galladex.android.apps.mobile.model.Document;
import com.galladex.android.apps.mobile.util.FilePathUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

public class EncryptedAssetCopyTask extends Task {

    /**
     * Bundle key under which the document to copy must be stored as a Serializable.
     * PresentationKitHelper fills this key.
     */
    public static final String KEY_DOCUMENT_MODEL = "AssetCopyTask::DocumentModel";

    /**
     * Source asset. It is null when the bundle lacks the key, which makes preProcess refuse to
     * run.
     */
    private Document copiableDocument;
    /**
     * The copy created in process. postProcess and notifyProcessStatus read it, so they depend on
     * process having run first.
     */
    private Document newDocument;
    /**
     * Running byte total across every file copied, compared against mFileSize by relayProgress.
     */
    private int mBytesProcessed;
    /**
     * The document's stated file size, used as the denominator for progress.
     */
    private int mFileSize;

    public EncryptedAssetCopyTask(Context context, Bundle args, TaskStatusListener taskStatusListener, int parentTaskId, TaskServiceListener taskServiceListener) {
        super(context, args, taskStatusListener, parentTaskId, taskServiceListener);
        copiableDocument = (Document) args.getSerializable(KEY_DOCUMENT_MODEL);
    }

    @Override
    protected boolean preProcess() {
        return copiableDocument != null;
    }

    @Override
    protected void process() {
        newDocument = new Document();
        // The new document is filled from the source through updateWithDocument before its id and
        // size are read to build the target path.
        newDocument.updateWithDocument(copiableDocument);
        // get a path to copy the file to using the new Cache Strategy
        String newPath = FilePathUtil.NewFilePathBuilder.rootFilePathForEncryptedAssetBytesAvailable(SavoApplication.getInstance().getApplicationContext(), newDocument.getId(),
                newDocument.getFileSize());
        String sourcePath = copiableDocument.getCachedFileLocation();
        // Only the copy's location changes. The source path was read from copiableDocument, which
        // still points at the original files.
        newDocument.setCachedFileLocation(newPath);
        mFileSize = newDocument.getFileSize();
        // The copy counts as successful only if every file in the tree was copied.
        wasExecSuccessful = performCopyRecursively(new File(sourcePath), new File(newPath));
    }

    @Override
    protected void postProcess() {
        // check if copy was successful, and update DB based on that.
        if (wasExecSuccessful) {
            // Both outcomes are saved, so a failed copy leaves a record with ERROR status rather
            // than no record at all.
            newDocument.setDownloadStatus(DownloadProgressStatus.COMPLETED);
            DownloadedItemsFacade facade = new DownloadedItemsFacade();
            facade.saveOrUpdateDownloadedItem(mContext, newDocument);
        }
        else {
            newDocument.setDownloadStatus(DownloadProgressStatus.ERROR);
            DownloadedItemsFacade facade = new DownloadedItemsFacade();
            facade.saveOrUpdateDownloadedItem(mContext, newDocument);
        }
    }

    @Override
    protected void notifyProcessStatus() {
        if (wasExecSuccessful) {
            // Events are keyed by the new document's unique id, not the source's.
            mTaskStatusListener.taskStatusChanged(newDocument.getUniqueId(), TaskEvent.newCompleteEvent());
        }
        else {
            mTaskStatusListener.taskStatusChanged(newDocument.getUniqueId(), TaskEvent.newErrorEvent());
        }
    }

    private void relayProgress() {
        // Integer maths, for example 4096 bytes of 16384 gives 25. A file size of 0 reports 0,
        // and the product is taken as long so large files do not overflow.
        int progress = mFileSize > 0 ? (int) ((mBytesProcessed * 100L) / mFileSize) : 0;
        // Each event carries both the percentage and the total size.
        TaskEvent taskEvent = TaskEvent.newInProgressEvent(progress, mFileSize);
        mTaskStatusListener.taskStatusChanged(newDocument.getUniqueId(), taskEvent);
    }

    private boolean performCopyRecursively(File srcFileOrDir, File dstFileOrDir) {
        boolean completed = false;
        // A file or directory whose name ends in .previews, at any depth, is copied without
        // decryption, together with everything below it.
        if (srcFileOrDir.getName().endsWith(".previews")) {
            completed = performSimpleCopyRecursively(srcFileOrDir, dstFileOrDir);
        }
        else if (srcFileOrDir.isDirectory()) {
            // Creates the target directory and any missing parents before its children are copied
            // into it.
            dstFileOrDir.mkdirs();
            completed = true;
            // now lets iterate over its children and copy them recursively
            for (File f : srcFileOrDir.listFiles()) {
                File copyTo = new File(dstFileOrDir, f.getName());
                // The recursive call comes first in the &&, so every child is still copied after
                // an earlier one fails. The flag only records that some copy failed.
                completed = performCopyRecursively(f, copyTo) && completed;
            }
        }
        else {
            // Plain files outside a .previews tree are decrypted and re-encrypted.
            completed = performCrypticCopy(srcFileOrDir, dstFileOrDir);
        }
        return completed;
    }

    private boolean performSimpleCopyRecursively(File srcFileOrDir, File dstFileOrDir) {
        boolean completed = false;
        if (srcFileOrDir.isDirectory()) {
            dstFileOrDir.mkdirs();
            completed = true;
            // now lets iterate over its children and copy them recursively
            for (File f : srcFileOrDir.listFiles()) {
                File copyTo = new File(dstFileOrDir, f.getName());
                // As above, the recursive call comes first, so each child is still tried after an
                // earlier failure.
                completed = performSimpleCopyRecursively(f, copyTo) && completed;
            }
        }
        else {
            completed = performSimpleCopy(srcFileOrDir, dstFileOrDir);
        }
        return completed;
    }

    private boolean performCrypticCopy(File srcFile, File dstFile) {
        boolean completed = false;
        FileInputStream fromFileStream = null;
        FileOutputStream toFileStream = null;
        CipherInputStream mCipherInputStream = null;
        CipherOutputStream mCipherOutputStream = null;
        try {
            // decrypt with the source document's key, re-encrypt with the new document's key
            fromFileStream = new FileInputStream(srcFile);
            // Each file gets freshly generated ciphers, so no cipher state carries over from one
            // file to the next.
            mCipherInputStream = new CipherInputStream(fromFileStream, CipherGen.genNewCipher(Cipher.DECRYPT_MODE, copiableDocument.getCryptId()));
            toFileStream = new FileOutputStream(dstFile);
            mCipherOutputStream = new CipherOutputStream(toFileStream, CipherGen.genNewCipher(Cipher.ENCRYPT_MODE, newDocument.getCryptId()));
            // Reads in chunks of up to 8 KB. Each chunk adds to the shared counter and sends a
            // progress event.
            byte[] buffer = new byte[8 * 1024]; // 8kb buffer size
            int bytesRead;
            while ((bytesRead = mCipherInputStream.read(buffer)) != -1) {
                mCipherOutputStream.write(buffer, 0, bytesRead);
                mBytesProcessed = mBytesProcessed + bytesRead;
                relayProgress();
            }
            // Only reached when the whole stream was copied without an IOException.
            completed = true;
        }
        catch (IOException e) {
            completed = false;
        }
        finally {
            // The cipher wrappers are closed before the underlying file streams.
            if (mCipherInputStream != null) {
                try {
                    mCipherInputStream.close();
                }
                catch (IOException closeException) {
                    closeException.printStackTrace();
                }
            }
            // Closing the cipher output stream writes the cipher's final block. A failure here
            // therefore leaves the target incomplete and marks the copy failed, while close
            // failures on the input side are only logged.
            if (mCipherOutputStream != null) {
                try {
                    mCipherOutputStream.close();
                }
                catch (IOException closeException) {
                    closeException.printStackTrace();
                    completed = false;
                }
            }
            if (fromFileStream != null) {
                try {
                    fromFileStream.close();
                }
                catch (IOException closeException) {
                    closeException.printStackTrace();
                }
            }
            if (toFileStream != null) {
                try {
                    toFileStream.close();
                }
                catch (IOException closeException) {
                    closeException.printStackTrace();
                }
            }
        }
        return completed;
    }

    private boolean performSimpleCopy(File srcFile, File dstFile) {
        boolean completed = false;
        FileInputStream fromFileStream = null;
        FileOutputStream toFileStream = null;
        try {
            fromFileStream = new FileInputStream(srcFile);
            // Bytes are copied unchanged, and opening the output stream replaces any existing file
            // at dstFile.
            toFileStream = new FileOutputStream(dstFile);
            byte[] buffer = new byte[8 * 1024]; // 8kb buffer size
            int bytesRead;
            while ((bytesRead = fromFileStream.read(buffer)) != -1) {
                toFileStream.write(buffer, 0, bytesRead);
                mBytesProcessed = mBytesProcessed + bytesRead;
                relayProgress();
            }
            completed = true;
        }
        catch (IOException e) {
            completed = false;
        }
        finally {
            if (fromFileStream != null) {
                try {
                    fromFileStream.close();
                }
                catch (IOException closeException) {
                    closeException.printStackTrace();
                }
            }
            if (toFileStream != null) {
                try {
                    toFileStream.close();
                }
                catch (IOException closeException) {
                    closeException.printStackTrace();
                }
            }
        }
        return completed;
    }

}
