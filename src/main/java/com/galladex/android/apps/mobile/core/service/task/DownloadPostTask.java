/*
 * Stores a post's web view content as an encrypted file instead of downloading it over the
 * network. preProcess lets the task run only when the post has a synopsis; process converts the
 * content to bytes, sizes the download paths from that byte count, encrypts the whole content in
 * memory with the item's crypt id and writes it to the temp path. The path builder is overridden
 * so the temp file gets an html extension.
 */
package com.galladex.android.apps.mobile.core.service.task;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.galladex.android.apps.mobile.core.SavoCrypto;
import com.galladex.android.apps.mobile.model.Post;
import com.galladex.android.apps.mobile.util.FilePathUtil;
import com.galladex.android.apps.mobile.util.SLog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Saves a post's web view content as an encrypted file
 *
 */
public class DownloadPostTask extends DownloadTask {

    public static final String POST_MODEL = "PostModel";

    public DownloadPostTask(Context context, Bundle data, TaskStatusListener taskStatusListener, int requestCode, TaskServiceListener taskServiceListener) {
        super(context, data, taskStatusListener, requestCode, taskServiceListener);
    }

    /**
     * The cast requires the downloadable item to be a Post; returning false here stops the task
     * when Synopsis is null.
     */
    @Override
    protected boolean preProcess() {
        Post post = ( Post ) mDownloadableItem;
        return post.Synopsis != null;
    }

    @Override
    protected void process() {

        Post post = ( Post ) mDownloadableItem;

        FileOutputStream fileOutputStream = null;

        try {

            // String.getBytes uses the platform default charset; the plaintext length becomes
            // mFileSize and drives the space-dependent choice of paths.
            byte[] bytes = post.getWebViewContent().getBytes();
            mFileSize = bytes.length;

            // The paths must be set here, before the temp file is created and written.
            setDownloadPathsForFileSize( mFileSize );

            SLog.log( Log.INFO, "DownloadPostTask", "tempFilePath - " + mTempFilePath );
            SLog.log(Log.INFO, "DownloadPostTask", "finalFilePath - " + mFinalFilePath);
            SLog.log(Log.INFO, "DownloadPostTask", "tempFilePathToMove - " + mTempFilePathToMove);

            File fileToDownload = new File(mTempFilePath);

            if (!fileToDownload.getParentFile().exists()) {
                fileToDownload.getParentFile().mkdirs();
            }

            // The whole content is encrypted in one call, so the plaintext and the encrypted bytes
            // are both held in memory at once.
            byte[] encryptedPostContent = SavoCrypto.encrypt( bytes, mDownloadableItem.getCryptId() );

            // Write the bytes to file
            fileOutputStream = new FileOutputStream(fileToDownload);
            fileOutputStream.write( encryptedPostContent );

            // Set only after the write returns, so any exception leaves the task unsuccessful.
            wasExecSuccessful  = true;
        }
        catch ( Exception e ) {
            e.printStackTrace();
            // Any failure in building paths, encrypting or writing is reported as an error event;
            // the exception is printed, not rethrown.
            handleTaskStatusChange(TaskEvent.newErrorEvent());
        }
        finally {

            // Any exception raised while flushing or closing is printed only and does not change
            // the task result.
            try {
                fileOutputStream.flush();
                fileOutputStream.close();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * All three paths derive from the item id and the byte count: the temp root used for the later
     * move, the raw temp file with an html extension, and the final encrypted asset path.
     */
    @Override
    protected void setDownloadPathsForFileSize( long fileSize ) {
        mTempFilePathToMove = FilePathUtil.NewFilePathBuilder.tempDownloadRootFilePathWithBytesAvailable( mContext, "" + mDownloadableItem.getId(), fileSize);
        mTempFilePath = FilePathUtil.NewFilePathBuilder.tempDownloadRawFilePathWithBytesAvailable( mContext, "" + mDownloadableItem.getId(), "html", fileSize);
        mFinalFilePath = FilePathUtil.NewFilePathBuilder.rootFilePathForEncryptedAssetBytesAvailable( mContext, "" + mDownloadableItem.getId(), fileSize);
    }
}
