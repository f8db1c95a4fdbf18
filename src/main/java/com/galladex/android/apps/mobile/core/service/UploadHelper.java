/*
 * Manages media uploads from start through server-side processing of the resulting document.
 * startUpload records the item, its listener and a start time, hands a bundle to the task manager
 * and subscribes to that task's status. taskStatusChanged copies progress onto the item; on
 * completion with a Document result it stores the document and starts document processing, and on
 * error it reports a failure event and drops the item's state. The processing callbacks map a
 * document id back to the item through uploadedDocumentsMap, report analytics, and notify the
 * registered listener or else show a system notification. All four maps are keyed by the item's
 * unique id, which is also the task id.
 */
package com.galladex.android.apps.mobile.core.service;

import android.os.Bundle;
import android.webkit.MimeTypeMap;

import com.galladex.android.apps.mobile.analytics.newrelic.NewRelicEvent;
import com.galladex.android.apps.mobile.analytics.newrelic.NewRelicManager;
import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.core.cache.DownloadProgressStatus;
import com.galladex.android.apps.mobile.core.service.task.TaskEvent;
import com.galladex.android.apps.mobile.core.service.task.TaskStatusListener;
import com.galladex.android.apps.mobile.model.Document;
import com.galladex.android.apps.mobile.model.IUploadableItem;
import com.galladex.android.apps.mobile.util.DocumentProcessingHelper;
import com.galladex.android.apps.mobile.util.FileUtils;
import com.galladex.android.apps.mobile.util.NotificationUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import junit.framework.Assert;

public class UploadHelper implements TaskStatusListener, DocumentProcessingHelper.DocumentProcessingListener {


    /**
     * Per-item callbacks; when none is registered, the completed, timeout, failed and errored
     * stages fall back to a system notification, while the in-progress processing stage is simply
     * dropped.
     */
    public interface IUploadStatusListener {

        void onUploadErrored( IUploadableItem uploadableItem );

        void onUploadCompleted( IUploadableItem uploadableItem, Document document );

        void onUploadDocumentProcessing( IUploadableItem uploadableItem, Document document );

        void onUploadDocumentProcessed( IUploadableItem uploadableItem, Document document );

        void onUploadDocumentProcessingTimeout( IUploadableItem uploadableItem, Document document );

        void onUploadDocumentProcessingFailed( IUploadableItem uploadableItem, Document document );
    }

    /**
     * Single shared instance, created on first getInstance call.
     */
    private static UploadHelper uploadHelper;

    /**
     * Items whose upload task is in flight or whose document is still being processed; an entry
     * here makes a repeated startUpload for the same id start nothing new.
     */
    private Map<String, IUploadableItem> uploadableItemsMap = new HashMap<>();
    /**
     * Overwritten on every startUpload call for an id, so the most recent caller receives the
     * callbacks.
     */
    private Map<String, IUploadStatusListener> uploadableItemsListenerMap = new HashMap<>();
    /**
     * Documents returned by finished uploads, held until a terminal processing callback removes
     * them; values are only put after a null check, so they are never null.
     */
    private Map<String, com.galladex.android.apps.mobile.model.Document> uploadedDocumentsMap = new HashMap<>();
    /**
     * Upload start time in milliseconds, used to compute the reported duration.
     */
    private Map<String, Long> mediaUploadTimeMap = new HashMap<>();

    public static UploadHelper getInstance() {
        if( uploadHelper == null ) {
            uploadHelper = new UploadHelper();
        }
        return uploadHelper;
    }

    private UploadHelper() {

    }

    /**
     * Ignores task ids this helper did not start; for its own items it first updates the item's
     * progress status, then acts only on COMPLETED or ERROR.
     */
    @Override
    public void taskStatusChanged( String taskId, TaskEvent event ) {
        if ( uploadableItemsMap.containsKey( taskId ) ) {

            if ( event == null ) {
                return;
            }

            IUploadableItem uploadableItem = uploadableItemsMap.get(taskId);
            uploadableItem.setProgressStatus( event.getProgressStatus() );

            IUploadStatusListener uploadStatusListener = uploadableItemsListenerMap.get(uploadableItem.getUniqueId());

            com.galladex.android.apps.mobile.model.Document uploadedDocument = null;

            // A Document is taken only from a COMPLETED event; any other result type leaves it
            // null, and then completion neither notifies nor starts processing.
            if( event.getProgressStatus() == DownloadProgressStatus.COMPLETED ) {

                Object obj = event.getResultantObject();
                if( obj != null && obj instanceof com.galladex.android.apps.mobile.model.Document ) {
                    uploadedDocument = ( com.galladex.android.apps.mobile.model.Document ) obj;
                }
            }

            if( event.getProgressStatus() == DownloadProgressStatus.COMPLETED ) {

                // Stops listening to the task, but the item stays in uploadableItemsMap so the
                // later processing callbacks can still fetch it.
                SavoTaskManager.getInstance().removeTaskStatusListenerForTaskWithId(uploadableItem.getUniqueId(), this);

                if( uploadedDocument != null ) {

                    // Must be stored before processing starts, because every processing callback
                    // resolves its item id by searching this map.
                    uploadedDocumentsMap.put(uploadableItem.getUniqueId(), uploadedDocument);

                    if( uploadStatusListener != null ) {
                        uploadStatusListener.onUploadCompleted(uploadableItem, uploadedDocument);
                    }

                    // Each document gets its own processing helper, with this instance as the
                    // listener that receives the processing outcome.
                    DocumentProcessingHelper documentApi = new DocumentProcessingHelper();
                    documentApi.startProcessing( uploadedDocument.Id, this );
                }
            }
            else if ( event.getProgressStatus() == DownloadProgressStatus.ERROR ) {

                // Sent before the start time is removed, so the event still carries
                // durationInSeconds.
                sendMediaUploadedNewRelicEvent(uploadableItem, false, null, "Upload Media Failed");
                mediaUploadTimeMap.remove(uploadableItem.getUniqueId());

                SavoTaskManager.getInstance().removeTaskStatusListenerForTaskWithId(uploadableItem.getUniqueId(), this);
                // Removing the item lets a later startUpload with the same id begin a fresh task.
                uploadableItemsMap.remove(uploadableItem.getUniqueId());

                if (uploadStatusListener == null ) {

                    NotificationUtil.showUploadedFailedNotification( uploadableItem );
                }
                else {
                    uploadStatusListener.onUploadErrored( uploadableItem );
                }
            }
        }
    }

    /**
     * Final success path: reports a successful upload with asset and library ids, notifies the
     * listener or shows a completion notification, then removes the document mapping so later
     * callbacks for that document id are ignored.
     */
    @Override
    public void onDocumentProcessed( int documentId ) {

        String uploadableItemUniqueId = getUploadableItemUniqueId( documentId );
        if( uploadableItemUniqueId == null ) {
            return;
        }

        sendMediaUploadedNewRelicEvent(uploadableItemsMap.get(uploadableItemUniqueId), true, uploadedDocumentsMap.get(uploadableItemUniqueId), null);
        mediaUploadTimeMap.remove(uploadableItemUniqueId);

        IUploadStatusListener uploadStatusListener = uploadableItemsListenerMap.get(uploadableItemUniqueId);

        if (uploadStatusListener == null ) {

            // Both lookups run before the document mapping is removed at the end of this method.
            NotificationUtil.showUploadedCompleteNotification( uploadableItemsMap.get(uploadableItemUniqueId), uploadedDocumentsMap.get(uploadableItemUniqueId) );
        }
        else {
            uploadStatusListener.onUploadDocumentProcessed( uploadableItemsMap.get(uploadableItemUniqueId), uploadedDocumentsMap.get(uploadableItemUniqueId));
        }

        uploadedDocumentsMap.remove(uploadableItemUniqueId);
    }

    /**
     * Intermediate stage: no analytics and no notification, and the document mapping is kept for
     * the terminal callback that follows.
     */
    @Override
    public void onDocumentProcessing( int documentId ) {

        String uploadableItemUniqueId = getUploadableItemUniqueId( documentId );
        if( uploadableItemUniqueId == null ) {
            return;
        }

        IUploadStatusListener uploadStatusListener = uploadableItemsListenerMap.get(uploadableItemUniqueId);

        if ( uploadStatusListener != null) {
            uploadStatusListener.onUploadDocumentProcessing(uploadableItemsMap.get(uploadableItemUniqueId), uploadedDocumentsMap.get(uploadableItemUniqueId));
        }
    }

    /**
     * Same shape as onDocumentProcessed, but reports a failure with a timeout reason and uses the
     * timeout callback and notification.
     */
    @Override
    public void onDocumentProcessingTimeout( int documentId ) {

        String uploadableItemUniqueId = getUploadableItemUniqueId( documentId );
        if( uploadableItemUniqueId == null ) {
            return;
        }

        sendMediaUploadedNewRelicEvent(uploadableItemsMap.get(uploadableItemUniqueId), false, null, "Document Processing Timeout");
        mediaUploadTimeMap.remove(uploadableItemUniqueId);

        IUploadStatusListener uploadStatusListener = uploadableItemsListenerMap.get(uploadableItemUniqueId);

        if (uploadStatusListener == null ) {

            NotificationUtil.showUploadedProcessingTimeoutNotification(uploadableItemsMap.get(uploadableItemUniqueId), uploadedDocumentsMap.get(uploadableItemUniqueId));
        }
        else {
            uploadStatusListener.onUploadDocumentProcessingTimeout(uploadableItemsMap.get(uploadableItemUniqueId), uploadedDocumentsMap.get(uploadableItemUniqueId));
        }

        uploadedDocumentsMap.remove(uploadableItemUniqueId);
    }

    /**
     * Same shape as the timeout path, with the processing-failed reason, callback and
     * notification.
     */
    @Override
    public void onDocumentProcessingErrored( int documentId ) {

        String uploadableItemUniqueId = getUploadableItemUniqueId( documentId );
        if( uploadableItemUniqueId == null ) {
            return;
        }

        sendMediaUploadedNewRelicEvent(uploadableItemsMap.get(uploadableItemUniqueId), false, null, "Document Processing Failed");
        mediaUploadTimeMap.remove(uploadableItemUniqueId);

        IUploadStatusListener uploadStatusListener = uploadableItemsListenerMap.get(uploadableItemUniqueId);

        if (uploadStatusListener == null ) {

            NotificationUtil.showUploadedProcessingFailedNotification(uploadableItemsMap.get(uploadableItemUniqueId), uploadedDocumentsMap.get(uploadableItemUniqueId));
        }
        else {
            uploadStatusListener.onUploadDocumentProcessingFailed(uploadableItemsMap.get(uploadableItemUniqueId), uploadedDocumentsMap.get(uploadableItemUniqueId));
        }

        uploadedDocumentsMap.remove(uploadableItemUniqueId);
    }

    /**
     * Removes only when the exact same listener instance is registered, so a caller cannot remove
     * a listener that a newer startUpload call installed for the same id.
     */
    public void removeUploadStatusListener( IUploadableItem uploadableItem, IUploadStatusListener uploadStatusListener ) {
        if (uploadStatusListener == uploadableItemsListenerMap.get(uploadableItem.getUniqueId())) {
            uploadableItemsListenerMap.remove(uploadableItem.getUniqueId());
        }
    }

    /**
     * junit Assert throws an AssertionFailedError when any precondition fails, including a file
     * that does not exist on disk. The listener is stored before the duplicate check, so calling
     * again for an id already in flight only re-attaches the listener to that upload.
     */
    public void startUpload( final IUploadableItem uploadableItem, final IUploadStatusListener uploadStatusListener ) {

        Assert.assertNotNull ( uploadableItem );
        Assert.assertNotNull ( uploadableItem.getUniqueId() );
        Assert.assertNotNull ( uploadableItem.getFile() );
        Assert.assertTrue ( uploadableItem.getFile().exists() );
        Assert.assertNotNull ( uploadableItem.getTitle() );
        Assert.assertNotNull ( uploadableItem.getUrlToUpload() );

        uploadableItemsListenerMap.put(uploadableItem.getUniqueId(), uploadStatusListener);

        if( uploadableItemsMap.containsKey(uploadableItem.getUniqueId() ) ) {
            return;
        }

        uploadableItemsMap.put( uploadableItem.getUniqueId(), uploadableItem );
        mediaUploadTimeMap.put(uploadableItem.getUniqueId(), System.currentTimeMillis());

        // The bundle's task id is the item's unique id, which is why the status listener below is
        // registered under that same id.
        Bundle bundle = getUploadInfoBundle( uploadableItem );
        SavoTaskManager.getInstance(SavoApplication.getInstance()).processBundle( bundle );
        SavoTaskManager.getInstance().addTaskStatusListenerForTaskWithId( uploadableItem.getUniqueId(), this );
    }

    /**
     * On success adds asset and library ids when a document is given; on failure adds the reason
     * when given. The duration uses integer division: a start time of 1,000,000 ms and a current
     * time of 1,007,500 ms give 7500 / 1000 = 7 seconds.
     */
    private void sendMediaUploadedNewRelicEvent( IUploadableItem uploadableItem, boolean success, Document document, String failureReason ) {

        HashMap<String, Object> newRelicAttributes = NewRelicManager.getDefaultAttributes(SavoApplication.getInstance());

        if( success ) {
            if( document != null ) {
                newRelicAttributes.put("assetId", document.Id );

                if ( document.Library != null ) {
                    newRelicAttributes.put( "libraryId", document.Library.Id );
                }
            }
        }
        else {
            if( failureReason != null ) {
                newRelicAttributes.put( "failureReason", failureReason );
            }
        }

        newRelicAttributes.put("success", success);
        // MimeTypeMap returns null for an unknown extension, in which case a null mimeType is
        // recorded.
        newRelicAttributes.put("mimeType", MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileUtils.getFileExtension(uploadableItem.getFile())));
        // The time entry is missing if it was already removed, and then no duration is added.
        if( mediaUploadTimeMap.get(uploadableItem.getUniqueId()) != null ) {
            newRelicAttributes.put("durationInSeconds", ( System.currentTimeMillis() - mediaUploadTimeMap.get(uploadableItem.getUniqueId()) ) / 1000 ) ;
        }

        NewRelicManager.trackEvent(NewRelicEvent.MEDIA_UPLOADED, newRelicAttributes);
    }

    /**
     * The task manager receives the task id and the serialized item under these two keys.
     */
    private Bundle getUploadInfoBundle( final IUploadableItem uploadableItem ) {
        Bundle bundle = new Bundle();
        bundle.putString( "Task::KeyTaskId", uploadableItem.getUniqueId() );
        bundle.putSerializable("UploadTask::EXTRA_UPLOADABLE_ITEM", uploadableItem);
        return bundle;
    }

    /**
     * Linear scan over the documents awaiting processing; returns the first item id whose document
     * Id matches, or null when none does, which makes the callers ignore the callback.
     */
    private String getUploadableItemUniqueId( int documentId ) {
        Iterator<String> keysIterator = uploadedDocumentsMap.keySet().iterator();
        String key = null;
        while( keysIterator.hasNext() ) {
            key = keysIterator.next();
            if( uploadedDocumentsMap.get(key).Id == documentId ) {
                return key;
            }
        }

        return null;
    }
}
