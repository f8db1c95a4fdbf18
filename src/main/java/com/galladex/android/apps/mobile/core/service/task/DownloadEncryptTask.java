/*
 * Writes a downloaded stream to the temp file through a cipher in encrypt mode keyed by the item's
 * crypt id, so the bytes reach disk already encrypted; everything else about the download comes
 * from DownloadTask and its subclasses.
 */
package com.galladex.android.apps.mobile.core.service.task;

import android.content.Context;
import android.os.Bundle;

import com.galladex.android.apps.mobile.core.crypt.CipherGen;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;

/**
 * Download task that writes the downloaded stream encrypted to the temp file
 *
 */
public abstract class DownloadEncryptTask extends DownloadTask {

    public DownloadEncryptTask(Context context, Bundle data, TaskStatusListener taskStatusListener, int requestCode, TaskServiceListener taskServiceListener) {
        super(context, data, taskStatusListener, requestCode, taskServiceListener);
    }

    @Override
    protected boolean handleConnectionStream( InputStream stream ) throws IOException, FileNotFoundException, IllegalBlockSizeException, BadPaddingException {

        if( mIsCanceled ) {
            return false;
        }

        boolean completed = true;

        // Creates missing parent directories and the file before opening it; an existing temp file
        // is overwritten from the start.
        File file = new File( mTempFilePath );
        if( ! file.exists() ) {
            file.getParentFile().mkdirs();
            file.createNewFile();
        }

        FileOutputStream outStream = null;
        CipherOutputStream encryptedOutStream = null;

        try {

            outStream = new FileOutputStream( file.getAbsolutePath() );

            encryptedOutStream = new CipherOutputStream( outStream, CipherGen.genNewCipher( Cipher.ENCRYPT_MODE, mDownloadableItem.getCryptId() ) );

            int bytesRead;
            // Reads in 8 KB chunks, adding each chunk's length to mBytesProcessed and publishing
            // progress after every write.
            byte[] buffer = new byte[1024 * 8];
            while ( ( bytesRead = stream.read( buffer ) ) != -1) {

                // Checked after each read, so a chunk read just before cancellation is not
                // written.
                if( mIsCanceled ) {
                    completed = false;
                    break;
                }

                encryptedOutStream.write(buffer, 0, bytesRead);
                mBytesProcessed += bytesRead;

                publishProgress();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            completed = false;
        }
        finally {

            try {
                // The cipher stream is closed first, which writes the final encrypted block to the
                // file stream beneath it.
                if( encryptedOutStream != null ) {
                    encryptedOutStream.close();
                }
                if( outStream != null ) {
                    outStream.close();
                }
            }
            catch ( Exception e ) {
                e.printStackTrace();
                completed = false;
            }
        }

        return completed;
    }
}
