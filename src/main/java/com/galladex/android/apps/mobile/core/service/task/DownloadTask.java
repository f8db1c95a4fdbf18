/*
 * Base of the download tasks: it streams an HTTP resource into a temporary location, moves it into
 * place, and reports each state change to a status listener while saving the item's status to the
 * database. process opens the connection, asks the subclass for paths through
 * setDownloadPathsForFileSize, checks free space and hands the stream to handleConnectionStream,
 * which sets wasExecSuccessful. postProcess reads that flag and the cancel flag to either delete
 * the temporary path or rename it to the final path. notifyProcessStatus turns the same two flags
 * into a completed, canceled or error event. Subclasses must set mDownloadUrl and the three path
 * fields before the stream is read.
 */
package com.galladex.android.apps.mobile.core.service.task;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.core.service.DownloadType;
import com.galladex.android.apps.mobile.database.facade.DownloadedItemsFacade;
import com.galladex.android.apps.mobile.model.IDownloadableItem;
import com.galladex.android.apps.mobile.ui.helper.SiteSettingsHandler;
import com.galladex.android.apps.mobile.util.DeviceUtil;
import com.galladex.android.apps.mobile.util.FileUtil;
import com.galladex.android.apps.mobile.util.SLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public abstract class DownloadTask extends Task
{
    /**
     * Bundle key for the DownloadType, which the constructor reads into mDownloadType.
     */
    public static final String KEY_DOWNLOAD_TYPE = "DownloadTask::DownloadType";

    /**
     * Bundle key for the IDownloadableItem; the constructor calls getUniqueId on it, so the bundle
     * must carry a non-null item.
     */
    public static final String KEY_DOWNLOADABLE_ITEM_MODEL = "DownloadTask::DownloadableItemModel";

    public static final String KEY_DOWNLOAD_ACTION_TYPE = "DownloadTask::DownloadActionType";


    /**
     * Minimum rise, in whole percent, before publishProgress sends another in-progress event.
     */
    private static final float sProgressDelta = 1f;

    protected String mDownloadUrl;

    /**
     * Path that handleConnectionStream writes the raw bytes to.
     */
    protected String mTempFilePath;

    /**
     * Path renamed to mFinalFilePath on success, or recursively deleted on cancel or failure.
     */
    protected String mTempFilePathToMove;

    protected String mFinalFilePath;

    /**
     * Content length from the connection; HttpURLConnection gives -1 when the server sends none,
     * and then the free-space check is skipped.
     */
    protected long mFileSize;

    /**
     * Running byte count that publishProgress turns into a percentage of mFileSize.
     */
    protected long mBytesProcessed;

    /**
     * Last percentage published, so a new event goes out only once the delta is reached.
     */
    protected float mPreviousProgress = 0;

    protected IDownloadableItem mDownloadableItem;

    protected String        mDownloadableItemId;

    protected DownloadType  mDownloadType;

    /**
     * Only the item, its id and the download type are taken from the bundle here; the URL and the
     * paths are left for subclasses.
     */
    public DownloadTask( Context an_ContextAppCtx, Bundle an_DownloadInfo, TaskStatusListener an_StatusListener, int an_TaskType, TaskServiceListener an_TaskServiceListener )
    {
        super( an_ContextAppCtx, an_DownloadInfo, an_StatusListener, an_TaskType, an_TaskServiceListener );

        mDownloadableItem = (IDownloadableItem) mInfoBundle.getSerializable(KEY_DOWNLOADABLE_ITEM_MODEL);
        mDownloadType     = (DownloadType) mInfoBundle.getSerializable( KEY_DOWNLOAD_TYPE );
        mDownloadableItemId = mDownloadableItem.getUniqueId();
    }

    @Override
    protected void process()
    {
        SLog.log(Log.ERROR, "DownloadTask", "Url = " + mDownloadUrl );

        // Without a URL the task returns before sending any event, leaving wasExecSuccessful
        // unchanged.
        if ( mDownloadUrl == null )
        {
            SLog.log(Log.ERROR, "DownloadTask", "download url not initialized" );
            return;
        }

        HttpURLConnection conn = null;

        try
        {
            URL url = new URL( mDownloadUrl );
            conn = (HttpURLConnection) url.openConnection();
            // 30-second read timeout; a stalled read throws and ends in the Throwable branch as an
            // error event.
            conn.setReadTimeout( 30000 );
            mFileSize = conn.getContentLength();

            // Paths are set only after the length is known, so a subclass can choose them by size.
            setDownloadPathsForFileSize( mFileSize );

            SLog.log(Log.ERROR, "DownloadTask", "Temp file path = " + mTempFilePath );
            SLog.log(Log.ERROR, "DownloadTask", "Temp file path to move  = " + mTempFilePathToMove );
            SLog.log(Log.ERROR, "DownloadTask", "Final file path = " + mFinalFilePath );

            // The first in-progress event carries 0 progress and the total size.
            handleTaskStatusChange( TaskEvent.newInProgressEvent( 0, mFileSize ) );

            // The space check runs only when the length is known; a shortfall sends an error event
            // without opening the input stream.
            if ( mFileSize > 0 && !DeviceUtil.isSpaceAvailable( mFinalFilePath, mFileSize ) )
            {
                handleTaskStatusChange( TaskEvent.newErrorEvent() );
            }
            else
            {
                wasExecSuccessful = handleConnectionStream( conn.getInputStream() );
            }

        }
        catch ( MalformedURLException e )
        {
            e.printStackTrace();
            // A malformed URL is reported as a no-permission event, not as a generic error.
            handleTaskStatusChange( TaskEvent.newNoPermissionEvent() );
        }
        catch ( Throwable e )
        {
            e.printStackTrace();
            // Any other failure, including the IO and crypto exceptions handleConnectionStream
            // declares, becomes an error event.
            handleTaskStatusChange( TaskEvent.newErrorEvent() );
        }
        finally
        {
            if ( conn != null )
            {
                // disconnect runs whether the try ends normally or by any exception.
                conn.disconnect();
            }
        }
    }

    /**
     * Subclass hook: must fill mTempFilePath, mTempFilePathToMove and mFinalFilePath for the given
     * length, which may be -1.
     */
    protected abstract void setDownloadPathsForFileSize( long anFileSize );

    @Override
    protected void postProcess()
    {
        try
        {
            // A canceled or failed run removes whatever is at mTempFilePathToMove.
            if ( mIsCanceled || !wasExecSuccessful )
            {
                File aTempFileToDelete = new File( mTempFilePathToMove );
                if ( aTempFileToDelete.exists() )
                {
                    FileUtil.deleteFileRecursive( aTempFileToDelete );
                }
            }
            else
            {
                File aFileToMoveTo = new File( mFinalFilePath );
                File aFileToMove   = new File( mTempFilePathToMove );

                // When the parent already exists and a temp file is waiting to be moved, an old
                // final file or folder is deleted first so the rename can take its place.
                if ( !aFileToMoveTo.getParentFile().exists() )
                {
                    aFileToMoveTo.getParentFile().mkdirs();
                }
                else
                {
                    // need to remove old dir.
                    if ( aFileToMoveTo.exists() && aFileToMove.exists() )
                    {
                        FileUtil.deleteFileRecursive( aFileToMoveTo );
                    }
                }

                if ( aFileToMove.exists() )
                {
                    // The rename result replaces the success flag, so a failed move makes
                    // notifyProcessStatus report an error; if the temp path no longer exists the
                    // flag keeps its value.
                    wasExecSuccessful = aFileToMove.renameTo( aFileToMoveTo );
                }
            }
        }
        catch ( Exception excp )
        {
            // Exceptions here are only printed, and wasExecSuccessful keeps its last value.
            excp.printStackTrace();
        }
    }

    @Override
    protected void notifyProcessStatus()
    {
        // Success is checked before cancellation, so a task canceled after a successful run still
        // reports completed.
        if ( wasExecSuccessful )
        {
            SLog.log(Log.DEBUG, "DownloadTask", "Execution successful" );
            handleTaskStatusChange( TaskEvent.newCompleteEvent() );
        }
        else
        {
            if ( mIsCanceled )
            {
                SLog.log(Log.DEBUG, "DownloadTask", "Execution canceled" );
                handleTaskStatusChange( TaskEvent.newCanceledEvent() );
            }
            else
            {
                SLog.log(Log.ERROR, "DownloadTask", "Execution error" );
                handleTaskStatusChange( TaskEvent.newErrorEvent() );
            }
        }
    }

    protected boolean handleConnectionStream( InputStream an_Stream ) throws IOException, FileNotFoundException, IllegalBlockSizeException, BadPaddingException
    {
        boolean wasSuccesful = true;

        // A cancel before the first byte returns false without creating the file.
        if (mIsCanceled)
        {
            return false;
        }

        FileOutputStream aFileOutputStream = null;

        try
        {
            File aFile =  new File( mTempFilePath );

            // TODO: If the temp file already exists we need to delete it first.  I don't think we should be doing it here.
            if ( !aFile.exists() ) {
                aFile.getParentFile().mkdirs();
                aFile.createNewFile();
            }

            int aBufferSize = 8192;
            byte[] aBytes = new byte[aBufferSize];
            int aBytesRead = 0;

            // FileOutputStream truncates an existing file, so any leftover temp file is
            // overwritten from the start.
            aFileOutputStream = new FileOutputStream( aFile );

            while ( ( aBytesRead = an_Stream.read( aBytes ) ) != -1 )
            {
                SLog.log( Log.ERROR, "DownloadTask", "Writing file - " + aBytesRead );
                aFileOutputStream.write( aBytes, 0, aBytesRead );
                // Cancellation is checked after each chunk is written; returning false leaves the
                // partial file, and the finally block still closes the stream.
                if ( mIsCanceled )
                {
                    return false;
                }

                mBytesProcessed += aBytesRead;
                publishProgress();
            }

            // Same move as in postProcess; when the temp-to-move path does not exist the method
            // returns true and the written file stays where it is.
            File aFileToMoveTo = new File( mFinalFilePath );
            File aFileToMove   = new File( mTempFilePathToMove );

            if ( !aFileToMoveTo.getParentFile().exists() ) {
                aFileToMoveTo.getParentFile().mkdirs();
            }

            if (aFileToMove.exists())
            {
                wasSuccesful = aFileToMove.renameTo(aFileToMoveTo);
            }
        }
        finally
        {
            if ( aFileOutputStream != null )
            {
                try
                {
                    // Flush and close failures are only printed and do not change the result.
                    aFileOutputStream.flush();
                    aFileOutputStream.close();
                }
                catch ( Exception e )
                {
                    e.printStackTrace();
                }
            }
        }

        return wasSuccesful;
    }

    protected void handleTaskStatusChange(TaskEvent curTaskStatus)
    {
        // Stored before the switch, so the latest event is kept even when the database write is
        // skipped.
        this.curTaskStatus = curTaskStatus;

        boolean hasChanged = true;
        switch (curTaskStatus.getProgressStatus())
        {
            case CANCELING:
            {
                // the user had initiated the cancel, hence intermediate status.
                SLog.log(Log.DEBUG, "DownloadTask", "Canceling Download");
            }
            break;

            case CANCELED:
            {
                // A canceled status is saved to the database only while SiteSettingsHandler
                // returns a user.
                hasChanged = SiteSettingsHandler.getInstance( mContext ).getUser() != null;
                SLog.log( Log.DEBUG, "DownloadTask", "Download Cancelled" );


            }
            break;

            case COMPLETED:
            {
                // Raw files are downloaded to a folder, not to a file
                // Rest of the downloads could be to a single FILE
                String mediaFile = null;

                // For RAW items the folder holding the final path becomes the cached location; a
                // final path a/b/c.pdf gives a/b.
                if (mDownloadableItem.getDownloadSourceType() == DownloadType.RAW)
                {
                    File downloadedPath = new File(mFinalFilePath);
                    mediaFile = downloadedPath.getParentFile().getAbsolutePath();
                }
                else
                {
                    mediaFile = mFinalFilePath;
                }

                // set the final location of media file
                mDownloadableItem.setCachedFileLocation(mediaFile);

                // since the download is complete, reset the encryption start byte
                mDownloadableItem.setStartingBytesEncrypted(-1);
            }
            break;

            case INPROGRESS:
            {
                // no extra meta info is required
                hasChanged = false;
            }
            break;

            default:
            {

            }
            break;
        }

        // The status is set on the item for every event, whether or not it is saved.
        mDownloadableItem.setDownloadStatus(curTaskStatus.getProgressStatus());
        if ( hasChanged )
        {
            SLog.log(Log.DEBUG, "DEBUG::DownloadTask", "Updating stat in db " + curTaskStatus.getProgressStatus());
            updateDownloadableItemInDB();
        }
        // The listener gets every event, keyed by the item's unique id.
        mTaskStatusListener.taskStatusChanged( mDownloadableItem.getUniqueId(), curTaskStatus );
    }

    protected void updateDownloadableItemInDB()
    {
        DownloadedItemsFacade downloadedItemsFacade = new DownloadedItemsFacade();
        downloadedItemsFacade.saveOrUpdateDownloadedItem(SavoApplication.getInstance(), mDownloadableItem );
    }

    protected final void publishProgress()
    {
        // The long division runs before the float conversion, so the result is whole percent;
        // 1,550,000 of 10,000,000 bytes gives 155,000,000 / 10,000,000 = 15.
        float aProgress = ( mBytesProcessed * 100 ) / mFileSize;
        // With a delta of 1 and a previous value of 15, the next event goes out at 16, so at most
        // one event per whole percent.
        if ( aProgress >= mPreviousProgress + sProgressDelta )
        {
            mPreviousProgress = aProgress;
            handleTaskStatusChange(TaskEvent.newInProgressEvent(aProgress, mFileSize));
        }
    }

    @Override
    public void cancel()
    {
        super.cancel();
        // CANCELING is always sent here; CANCELED follows from this method only when the service
        // listener removes the task.
        handleTaskStatusChange(TaskEvent.newCancelingEvent());

        if ( mTaskServiceListener != null && mTaskServiceListener.removeTask( this ) )
        {
            handleTaskStatusChange(TaskEvent.newCanceledEvent());
            // After removal, the service is told the task is finished.
            notifyServiceOfTaskCompletion();
        }
    }
}
