/*
 * Uploads one file's raw bytes as the body of an authorized HTTP POST and parses the JSON reply
 * into an object of the response type given by the caller. The uploadable item is read from the
 * info bundle at construction. process opens the connection, streams the file through
 * handleOutputConnectionStream and reads the reply through handleInputConnectionStream. Every
 * status change goes through handleTaskStatusChange, which stores it, copies its progress status
 * onto the item and tells the status listener under the item's unique id. notifyProcessStatus then
 * reports complete, canceled or error from wasExecSuccessful and mIsCanceled, in that order of
 * precedence.
 */
package com.galladex.android.apps.mobile.core.service.task.upload;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.core.network.DateJsonDeserializer;
import com.galladex.android.apps.mobile.core.service.task.Task;
import com.galladex.android.apps.mobile.core.service.task.TaskEvent;
import com.galladex.android.apps.mobile.core.service.task.TaskServiceListener;
import com.galladex.android.apps.mobile.core.service.task.TaskStatusListener;
import com.galladex.android.apps.mobile.model.IUploadableItem;
import com.galladex.android.apps.mobile.util.SLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

public class UploadTask<T> extends Task {

    /**
     * Bundle key whose value must be a serializable IUploadableItem; the constructor reads it
     * once.
     */
    public static final String EXTRA_UPLOADABLE_ITEM = "UploadTask::EXTRA_UPLOADABLE_ITEM";
    
    /**
     * Minimum rise, in whole percent, between two progress events; at 1.0 at most one event is
     * sent per percent point.
     */
    private static final float sProgressDelta = 1.0f;
    
    /**
     * Passed to Gson so the reply body is parsed straight into T.
     */
    private Class<T> mResponseType;
    
    /**
     * Last percent value reported, the baseline publishProgress measures the delta against.
     */
    private float mPreviousProgress = 0;
    /**
     * Running total of bytes written, divided by mFileSize to get the percent.
     */
    private long mBytesProcessed;
    private IUploadableItem<T> mUploadableItem;
    private long mFileSize;
    
    /**
     * Parsed reply; a non-null value marks success and is attached to the complete event.
     */
    private T resultantObject;
    
    
    public UploadTask(Context context, Bundle infoBundle, TaskStatusListener taskStatusListener, int iTaskStatus, TaskServiceListener taskServiceListener, Class<T> responseType) {
        super(context, infoBundle, taskStatusListener, iTaskStatus, taskServiceListener);
        // Unchecked cast: the bundle entry must be an IUploadableItem whose type argument agrees
        // with responseType.
        mUploadableItem = (IUploadableItem<T>) mInfoBundle.getSerializable(EXTRA_UPLOADABLE_ITEM);
        mResponseType = responseType;
    }

    @Override
    protected boolean preProcess() {
        return true;
    }

    @Override
    protected void process() {
        HttpURLConnection conn = null;
        OutputStream os = null;
        InputStream is = null;
        String connUrl = mUploadableItem.getUrlToUpload();
        // The file length is read here, zero when no file is set, and it becomes the divisor in
        // publishProgress.
        mFileSize = mUploadableItem.getFile() != null ? mUploadableItem.getFile().length() : 0;
        
        SLog.log(6, "UploadTask", "Url = " + connUrl);
        // A null url returns before any connection is made and sends no status event from here.
        if(connUrl == null) {
            SLog.log(6, "UploadTask", "upload url not initialized");
            return;
        }
        
        try {
            // Connect to the URI
            URL url = new URL(connUrl);

            // Open Connection
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Authorization", "WRAP access_token=" + SavoApplication.getInstance().getToken());
            // Fixed-length mode sends the file size as Content-Length up front and streams the
            // body without buffering it, so exactly mFileSize bytes must follow.
            conn.setFixedLengthStreamingMode(mFileSize);

            // A missing or nonexistent file sends an error event and writes no body.
            if(mUploadableItem.getFile() != null && mUploadableItem.getFile().exists()) {
                
                // Send data
                // NOTE: You will not be sending form data in this case, simply
                // binary content
                handleTaskStatusChange(TaskEvent.newInProgressEvent(0f, mFileSize));
                
                // The body is written chunk by chunk after the zero-progress event, so listeners
                // see the start before any bytes go out.
                os = conn.getOutputStream();
                handleOutputConnectionStream(os);
                
                // Get the response
                is = conn.getInputStream();
                // HttpURLConnection throws from getInputStream on an error status, landing in the
                // Throwable branch; a null parse leaves success unset.
                resultantObject = handleInputConnectionStream(is);
                if(resultantObject != null) {
                    wasExecSuccessful = true;
                }
                SLog.log(3, "UploadTask", "uploaded");
                
            } else {
                handleTaskStatusChange(TaskEvent.newErrorEvent());
            }
            
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // A malformed url is reported as a no-permission event, not a plain error.
            handleTaskStatusChange(TaskEvent.newNoPermissionEvent());
        } catch (Throwable e) {
            e.printStackTrace();
            // A cancel cuts the fixed-length body short, so the failure it causes is no error.
            if (!mIsCanceled) handleTaskStatusChange(TaskEvent.newErrorEvent());
        } finally {
            // Runs on every path so the streams and connection are released whether the upload
            // succeeded or not.
            try {
                if( os != null ) {
                    os.close();
                }
                if( is != null ) {
                    is.close();
                }
                if( conn != null) {
                    conn.disconnect();
                }
            } catch(IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Reads the file and pushes the data across the output stream
     * @param os
     * @throws IOException
     */
    private void handleOutputConnectionStream(OutputStream os) throws IOException {
        // A cancel before the first write returns without sending any bytes.
        if(mIsCanceled) return;
        InputStream fis = null;
        
        try {
            File fileToUpload = mUploadableItem.getFile();
            
            // Setup the arrays that are needed
            byte [] buffer = new byte[8192];
            int bytesRead = 0;
            
            // Construct the new stream and prepare to read
            fis = new FileInputStream(fileToUpload);
            
            // read returns -1 at end of file; each pass moves at most 8192 bytes.
            while ((bytesRead = fis.read(buffer)) != -1) {
                SLog.log(6, "UploadTask", "Writing file - " + bytesRead);
                os.write(buffer, 0, bytesRead);
                
                // The check comes after the write, so on cancel the current chunk has already been
                // sent but is not counted and publishes no progress.
                if(mIsCanceled) break;
                // Keep track of the bytes read to notify UI of upload progress
                mBytesProcessed += bytesRead;
                
                publishProgress();
            }
            
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Closing here also closes the stream process holds; process closes it again in its
            // own finally.
            if (os != null) {
                try
                {
                    os.flush();
                    os.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    private T handleInputConnectionStream(InputStream is) throws IOException {
        // A cancel before the reply is read returns null, so success stays unset.
        if(mIsCanceled) return null;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(is));
            // Date fields in the reply are decoded by DateJsonDeserializer; a new Gson is built on
            // each call.
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(Date.class, new DateJsonDeserializer())
                    .create();
            // Gson returns null when the reply body is empty, which process treats as failure.
            return  gson.fromJson(reader, mResponseType);
        } finally {
            if(reader != null) {
                try {
                    reader.close();
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void postProcess() {
        // No specific implementation required at this point.....
    }

    @Override
    protected void notifyProcessStatus() {
        // Success is checked first, so a cancel that comes after the reply was parsed still
        // reports completion.
        if(wasExecSuccessful) {
            SLog.log(3, "DownloadTask", "Execution successful");
            TaskEvent taskEvent = TaskEvent.newCompleteEvent();
            taskEvent.setResultantObject(resultantObject);
            handleTaskStatusChange(taskEvent);
        } else if(mIsCanceled) {
            SLog.log(3, "DownloadTask", "Execution canceled");
            handleTaskStatusChange(TaskEvent.newCanceledEvent());
        } else {
            SLog.log(6, "DownloadTask", "Execution error");
            handleTaskStatusChange(TaskEvent.newErrorEvent());
        }
    }
    
    private void handleTaskStatusChange(TaskEvent curTaskStatus) {
        this.curTaskStatus = curTaskStatus;
        // Statuses without a case here are not logged but are still stored and forwarded below.
        switch(curTaskStatus.getProgressStatus()) {
            case INPROGRESS:
                SLog.log(3, "UploadTask", "Upload Inprogress");
                break;
            case COMPLETED:
                SLog.log(3, "UploadTask", "Upload Complete");
                break;
            case CANCELING:
                SLog.log(3, "UploadTask", "Canceling Upload");
                break;
            case CANCELED:
                SLog.log(3, "UploadTask", "Upload Cancelled");
                break;
        }
        
        mUploadableItem.setProgressStatus(curTaskStatus.getProgressStatus());
        
        mTaskStatusListener.taskStatusChanged(mUploadableItem.getUniqueId(), curTaskStatus);
        
    }
    
    /**
     * Example with a 1,000,000-byte file and 8192-byte chunks: after 8192 bytes, 819200/1000000 =
     * 0, below 0+1, so nothing is sent; after 16384, 1 meets 1 and is sent; after 24576, 2 is
     * sent. The product is computed in long before the float conversion.
     */
    private void publishProgress() {
        
        // Whole-percent progress (integer division)
        float currentProgress = (mBytesProcessed * 100) / mFileSize;
        
        // Only notify the UI when we've hit the delta for progress
        if ((currentProgress) >= (mPreviousProgress + sProgressDelta)) {
            mPreviousProgress = currentProgress;
        
            handleTaskStatusChange(TaskEvent.newInProgressEvent(currentProgress, mFileSize));
        }
    }
    
    @Override
    public void cancel() {
        super.cancel();
        
        // The canceling event is sent at once; the canceled event and the completion notice follow
        // only if the service actually removed the task.
        handleTaskStatusChange(TaskEvent.newCancelingEvent());
        
        if(mTaskServiceListener != null) {
            if(mTaskServiceListener.removeTask(this)) {
                handleTaskStatusChange(TaskEvent.newCanceledEvent());
                notifyServiceOfTaskCompletion();
            }
        }
    }
}
