package com.galladex.android.apps.mobile.core.service.task;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.galladex.android.apps.mobile.util.UnzipUtility;

import java.io.File;
import java.io.FilterInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * @ClassName: DownloadUnzipTask
 * @Description: The DownloadUnzipTask class downloads and unzips a zip file.  It uses the UnzipUtility class
 * to handle the unzipping.
 */

public abstract class DownloadUnzipTask extends DownloadTask implements UnzipUtility.UnzipHandler {
    private UnzipUtility unzipUtil = null;

    public DownloadUnzipTask(Context an_ContextAppCtx, Bundle an_DownloadInfo,
                             TaskStatusListener an_StatusListener, int an_TaskType, TaskServiceListener
                                     an_TaskServiceListener) {
        super(an_ContextAppCtx, an_DownloadInfo, an_StatusListener, an_TaskType, an_TaskServiceListener);
    }

    // Overrides from DownloadTask
    protected boolean handleConnectionStream(InputStream an_Stream) {
        boolean wasSuccessful = true;

        if (mIsCanceled) {
            return false;
        }

        File aDownloadFolder = new File(mTempFilePath);
        if (!aDownloadFolder.exists()) {
            aDownloadFolder.mkdirs();
        }

        unzipUtil = new UnzipUtility();
        unzipUtil.setUnzipHandler(this);

        // Progress counts the zip's bytes as they arrive, against mFileSize, the zip length.
        InputStream aCountingStream = new FilterInputStream(an_Stream) {
            @Override
            public int read(byte[] buffer, int offset, int length) throws IOException {
                int aBytesRead = super.read(buffer, offset, length);
                if (aBytesRead > 0) {
                    mBytesProcessed += aBytesRead;
                    publishProgress();
                }
                return aBytesRead;
            }
        };

        wasSuccessful = unzipUtil.unzip(aCountingStream, mTempFilePath);

        return wasSuccessful;
    }

    // Interface methods from UnzipHandler
    public void onUnzipStart() {
        Log.e("DownloadTask", "unzip start");
    }

    public void fileFound(InputStream an_Stream, File aFileInZip, long length)
            throws IOException {

        if (aFileInZip.isDirectory()) {
            // Assume directories are stored parents first then children.
            aFileInZip.mkdirs();
            return;
        } else {
            handleZipFileEntry(an_Stream, aFileInZip);
        }
    }

    /**
     * Helper method that handles when a zip file entry is encountered. Default is to write the unzipped file to
     * storage, but this method can be overridden (e.g. to encrypt the file before writing it to storage). This is called
     * from fileFound for entries that are not directories.
     *
     * @param an_Stream  - Reference to the stream being read from in UnzipUtility.
     * @param aFileInZip - The file to write the entry to.
     * @throws IOException - Method may throw this exception.
     */
    protected void handleZipFileEntry(InputStream an_Stream, File aFileInZip) throws IOException {
        byte[] aBytes;
        int aBytesRead;

        // create parent dir if needed
        File aParentFolder = aFileInZip.getParentFile();
        if (!aParentFolder.exists()) {
            aParentFolder.mkdirs();
        }

        int aBufferSize = 8192;
        aBytes = new byte[aBufferSize];

        // write the file
        // TODO: Move this file read/write logic to a common library.
        FileOutputStream aFileOutputStream = null;
        try {
            aFileOutputStream = new FileOutputStream(aFileInZip);
            while ((aBytesRead = an_Stream.read(aBytes)) != -1) {
                // On cancel the entry is left half written; onUnzipComplete() then reports
                // failure, so postProcess() deletes the temp path.
                if (mIsCanceled) {
                    break;
                }

                aFileOutputStream.write(aBytes, 0, aBytesRead);
            }
        } finally {
            if (aFileOutputStream != null) {
                try {
                    aFileOutputStream.flush();
                    aFileOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean onUnzipComplete() {
        // Only a cancel makes this false; it is the last word on whether the unzip counts as done.
        return !mIsCanceled;
    }

    /**
     * Cancels a running unzip before canceling the task.
     */
    public void cancel() {
        // Stops the unzip first so no more entries are written once the task starts canceling.
        if (unzipUtil != null) {
            unzipUtil.cancelUnzipTask();
        }

        super.cancel();
    }
}
