/*
 * Saves a successful response body as a file at the path given on construction and returns that
 * File as the task result. Only readResponseBody is replaced, so status mapping, exception
 * wrapping and the listener callbacks all come from ApiAsyncTask.
 */
package com.galladex.android.apps.mobile.core.network;

import com.galladex.android.apps.mobile.core.IProcessResponse;
import com.galladex.android.apps.mobile.exception.HandlerException;

import org.apache.http.HttpEntity;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

/**
 * Downloads a binary body, such as the tenant logo, into a file and hands back that File to
 * processResponse. Status codes and exceptions are handled as in ApiAsyncTask.
 *
 * The body is first written to a temporary file beside the target and then moved over it, so a
 * failed or cancelled download leaves any earlier copy of the file untouched.
 */
public class ImageDownloadApiAsyncTask extends ApiAsyncTask {

    /**
     * Appended to the full target path, so "logo.png" is first written to "logo.png.download" in
     * the same directory.
     */
    private static final String TEMP_FILE_SUFFIX = ".download";

    private final String mFileName;

    public ImageDownloadApiAsyncTask(Class responseType, IProcessResponse responseListener, String fileName) {
        super(responseType, responseListener);
        mFileName = fileName;
    }

    String getFileName() {
        return mFileName;
    }

    /**
     * Copies the body byte by byte into the target file instead of reading it as text.
     *
     * @return The written file
     */
    @Override
    protected Object readResponseBody(HttpEntity entity) throws Exception {
        // Both checks fail through processException before any file is touched.
        if (mFileName == null) {
            throw new HandlerException("No file to download into");
        }
        if (entity == null) {
            throw new HandlerException("Empty response for " + mFileName);
        }

        final File targetFile = new File(mFileName);
        final File parentDir = targetFile.getParentFile();
        if (parentDir != null && !parentDir.exists()) {
            // If the directory cannot be created, the failure shows up below as a
            // FileNotFoundException from FileOutputStream.
            parentDir.mkdirs();
        }
        final File tempFile = new File(mFileName + TEMP_FILE_SUFFIX);

        // Set only after the last byte is flushed, so an exception or a cancellation leaves it
        // false and the finally block deletes the partial temporary file.
        boolean written = false;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = entity.getContent();
            outputStream = new FileOutputStream(tempFile);
            final byte[] buffer = new byte[8192];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                // Checked once per 8 KB chunk, so the copy stops within one more read after
                // cancel. The InterruptedIOException is caught in doInBackground, and a cancelled
                // task calls no listener.
                if (isCancelled()) {
                    throw new InterruptedIOException("Download cancelled for " + mFileName);
                }
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.flush();
            written = true;
        } finally {
            // The output is closed before the input, and close errors are only logged, so they
            // never hide the exception that ended the copy.
            closeQuietly(outputStream);
            closeQuietly(inputStream);
            if (!written) {
                tempFile.delete();
            }
        }

        // Renaming replaces an existing file on Android; deleting first covers file systems that
        // refuse to overwrite.
        if (!tempFile.renameTo(targetFile)) {
            targetFile.delete();
            if (!tempFile.renameTo(targetFile)) {
                // The temporary copy is removed so that no .download file is left behind when the
                // move fails.
                tempFile.delete();
                throw new IOException("Cannot move the download to " + mFileName);
            }
        }
        return targetFile;
    }

    private void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
