/*
 * Extends the unzip download so that each file entry is written through an encrypting stream. Only
 * per-entry writing changes; downloading, progress counting and directory entries stay with the
 * superclass.
 */
package com.galladex.android.apps.mobile.core.service.task;

import android.content.Context;
import android.os.Bundle;

import com.galladex.android.apps.mobile.core.crypt.CipherGen;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;

/**
 * @ClassName: DownloadUnzipEncryptTask
 * @Description: This task downloads a zip file, unzips it, then encrypts each file as it is unzipped. The use of
 * Java's CipherOutputStream allows it to work this way.
 */
public abstract class DownloadUnzipEncryptTask extends DownloadUnzipTask {
    public DownloadUnzipEncryptTask(Context an_ContextAppCtx, Bundle an_DownloadInfo, TaskStatusListener
            an_StatusListener, int an_TaskType, TaskServiceListener an_TaskServiceListener) {
        super(an_ContextAppCtx, an_DownloadInfo, an_StatusListener, an_TaskType, an_TaskServiceListener);
    }

    // Overrides DownloadUnzipTask to encrypt each unzipped file as it is written
    protected void handleZipFileEntry(InputStream an_Stream, File aFileInZip) throws IOException {

        FileOutputStream aFileOutputStream = null;
        CipherOutputStream cipherOutputStream = null;
        try {
            byte[] aBytes;
            int aBytesRead;

            File aParentFolder = aFileInZip.getParentFile();
            if (!aParentFolder.exists()) {
                aParentFolder.mkdirs();
            }

            aFileOutputStream = new FileOutputStream(aFileInZip.getAbsolutePath());
            // A new cipher is made for every entry, in encrypt mode from the item's crypt id, so
            // each file is encrypted separately.
            cipherOutputStream = new CipherOutputStream(aFileOutputStream, CipherGen.genNewCipher(Cipher.ENCRYPT_MODE,
                    mDownloadableItem.getCryptId()));

            int aBufferSize = 8192;
            aBytes = new byte[aBufferSize];

            // write the file
            while ((aBytesRead = an_Stream.read(aBytes)) != -1) {
                // Cancellation stops the writing but still reaches the finally block, which closes
                // the partial file.
                if (mIsCanceled) {
                    break;
                }

                cipherOutputStream.write(aBytes, 0, aBytesRead);
            }
        } finally {
            // Closing the CipherOutputStream finishes the cipher, writes any last block and closes
            // the file stream; the nested finally still closes the file stream if that close
            // throws.
            try {
                if (cipherOutputStream != null) {
                    cipherOutputStream.close();
                }
            } finally {
                if (aFileOutputStream != null) {
                    try {
                        aFileOutputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
