/*
 * Chooses the concrete download task for a bundle. The choice rests on the item's thing type, and
 * for documents also on whether the item is a customized document, whether its kit is already
 * downloaded, and the download type. Every builder gives the new task the application context and
 * the task manager's current status listener, and passes the bundle, task type and service
 * listener through unchanged. A combination with no matching branch yields null, which callers
 * must handle.
 */
package com.galladex.android.apps.mobile.core.service.task;

import android.content.Context;
import android.os.Bundle;

import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.core.cache.DownloadProgressStatus;
import com.galladex.android.apps.mobile.core.service.DownloadType;
import com.galladex.android.apps.mobile.core.service.SavoTaskManager;
import com.galladex.android.apps.mobile.core.service.TaskStatusEventDistributor;
import com.galladex.android.apps.mobile.core.service.task.asset.DownloadAssetFileTask;
import com.galladex.android.apps.mobile.core.service.task.asset.DownloadAssetZipTask;
import com.galladex.android.apps.mobile.core.service.task.custdoc.DownloadCustDocFileTask;
import com.galladex.android.apps.mobile.core.service.task.custdoc.DownloadCustDocZipTask;
import com.galladex.android.apps.mobile.core.service.task.kit.DownloadAssetFileInsideKitTask;
import com.galladex.android.apps.mobile.core.service.task.kit.DownloadAssetKitTask;
import com.galladex.android.apps.mobile.core.service.task.kit.DownloadAssetZipInsideKitTask;
import com.galladex.android.apps.mobile.database.facade.PresentationKitFacade;
import com.galladex.android.apps.mobile.model.CustomizedDocument;
import com.galladex.android.apps.mobile.model.Document;
import com.galladex.android.apps.mobile.model.IDownloadableItem;
import com.galladex.android.apps.mobile.model.RecommendedKit;

public class DownloadTaskFactory
{

    /**
     * The bundle must carry a non-null item under KEY_DOWNLOADABLE_ITEM_MODEL; POST and ASSET_KIT
     * each map to one task, and any other thing type returns null.
     */
    public static Task getDownloadTask( Bundle an_DownloadInfo, int anTaskType, TaskServiceListener an_TaskServiceListener )
    {
        // a model which is the basic downloadable entity
        IDownloadableItem downloadableItem = (IDownloadableItem) an_DownloadInfo.getSerializable( DownloadTask.KEY_DOWNLOADABLE_ITEM_MODEL );
        Task downloadTask = null;
        switch ( downloadableItem.getThingType() )
        {
            case DOCUMENT:
            {
                // Customized documents are tested first, so they never take the kit or
                // plain-document path, even when they have a kit id.
                if (downloadableItem instanceof CustomizedDocument)
                {
                    downloadTask = getCustDocDownloadTask( an_DownloadInfo, anTaskType, an_TaskServiceListener );
                }
                else if (isDocumentPresentInsideKit((Document)downloadableItem))
                {
                    // A plain document whose kit is fully downloaded takes the inside-kit tasks.
                    downloadTask = getAssetInsideKitDownloadBundle( an_DownloadInfo, anTaskType, an_TaskServiceListener );
                }
                else
                {
                    downloadTask = getDocumentDownloadTask( an_DownloadInfo, anTaskType, an_TaskServiceListener );
                }
            }
            break;

            case POST:
            {
                downloadTask  = getPostDownloadTask( an_DownloadInfo, anTaskType, an_TaskServiceListener );
            }
            break;

            case ASSET_KIT:
            {
                downloadTask = getRecKitDownloadTask( an_DownloadInfo, anTaskType, an_TaskServiceListener );
            }
            break;

            default:
                break;

        }
        return downloadTask;
    }

    private static Task getDocumentDownloadTask( Bundle an_DownloadInfo, int anTaskType, TaskServiceListener an_TaskServiceListener )
    {
        Task downloadTask = null;
        Context appContext = SavoApplication.getInstance().getApplicationContext();

        SavoTaskManager taskManager = SavoTaskManager.getInstance( appContext );
        // The new task reports through whichever distributor the task manager holds at this
        // moment.
        TaskStatusEventDistributor taskStatusListener = taskManager.getCurrentTaskStatusListener();

        // Plain documents take their download type from the bundle; a null enum in a switch throws
        // NullPointerException, so the bundle must carry it.
        DownloadType asset_downloadType = (DownloadType) an_DownloadInfo.getSerializable(DownloadTask.KEY_DOWNLOAD_TYPE);

        switch ( asset_downloadType ) {
            case RAW:
                downloadTask = new DownloadAssetFileTask( appContext, an_DownloadInfo, taskStatusListener, anTaskType, an_TaskServiceListener );
                break;
            case ZIP: {
                downloadTask = new DownloadAssetZipTask( appContext, an_DownloadInfo, taskStatusListener, anTaskType, an_TaskServiceListener );
                break;
            }
            // Any type other than RAW or ZIP, PDF included, leaves the task null.
            default:
                break;
        }

        return downloadTask;
    }

    private static Task getCustDocDownloadTask( Bundle an_DownloadInfo, int anTaskType, TaskServiceListener an_TaskServiceListener )
    {
        Task downloadTask = null;
        Context appContext = SavoApplication.getInstance().getApplicationContext();

        SavoTaskManager taskManager = SavoTaskManager.getInstance( appContext );
        TaskStatusEventDistributor taskStatusListener = taskManager.getCurrentTaskStatusListener();
        DownloadType asset_downloadType = (DownloadType) an_DownloadInfo.getSerializable(DownloadTask.KEY_DOWNLOAD_TYPE);

        switch ( asset_downloadType ) {
            // For customized documents PDF and RAW both map to the same file task; a type with no
            // case leaves the task null.
            case PDF: {
                downloadTask = new DownloadCustDocFileTask( appContext, an_DownloadInfo, taskStatusListener, anTaskType, an_TaskServiceListener );
                break;
            }
            case ZIP: {
                downloadTask = new DownloadCustDocZipTask( appContext, an_DownloadInfo, taskStatusListener, anTaskType, an_TaskServiceListener );
                break;
            }
            case RAW: {
                downloadTask = new DownloadCustDocFileTask( appContext, an_DownloadInfo, taskStatusListener, anTaskType, an_TaskServiceListener );
                break;
            }
        }
        return downloadTask;
    }

    private static Task getPostDownloadTask( Bundle an_DownloadInfo, int anTaskType, TaskServiceListener an_TaskServiceListener )
    {
        Task downloadTask = null;
        Context appContext = SavoApplication.getInstance().getApplicationContext();

        SavoTaskManager taskManager = SavoTaskManager.getInstance( appContext );
        TaskStatusEventDistributor taskStatusListener = taskManager.getCurrentTaskStatusListener();

        // Posts use one task class whatever the download type.
        downloadTask = new DownloadPostTask( appContext, an_DownloadInfo, taskStatusListener, anTaskType, an_TaskServiceListener );
        return downloadTask;
    }

    private static Task getRecKitDownloadTask(Bundle an_DownloadInfo, int anTaskType, TaskServiceListener an_TaskServiceListener )
    {
        Task downloadTask = null;
        Context appContext = SavoApplication.getInstance().getApplicationContext();

        SavoTaskManager taskManager = SavoTaskManager.getInstance( appContext );
        TaskStatusEventDistributor taskStatusListener = taskManager.getCurrentTaskStatusListener();

        // Kits likewise use one task class whatever the download type.
        downloadTask = new DownloadAssetKitTask( appContext, an_DownloadInfo, taskStatusListener, anTaskType, an_TaskServiceListener );
        return downloadTask;
    }

    private static Task getAssetInsideKitDownloadBundle(Bundle an_DownloadInfo, int anTaskType, TaskServiceListener an_TaskServiceListener)
    {
        Task downloadTask = null;
        Context appContext = SavoApplication.getInstance().getApplicationContext();

        SavoTaskManager taskManager = SavoTaskManager.getInstance( appContext );
        TaskStatusEventDistributor taskStatusListener = taskManager.getCurrentTaskStatusListener();
        // The item is read with Bundle.get and cast to Document.
        Document doc = (Document)an_DownloadInfo.get(DownloadTask.KEY_DOWNLOADABLE_ITEM_MODEL);

        // the file inside kit can be of two types.
        DownloadType asset_Kit_download_type = doc.getDownloadSourceType();
        if (asset_Kit_download_type == DownloadType.RAW)
        {
            downloadTask = new DownloadAssetFileInsideKitTask( appContext, an_DownloadInfo, taskStatusListener, anTaskType, an_TaskServiceListener );
        }
        else
        {
            downloadTask = new DownloadAssetZipInsideKitTask(appContext, an_DownloadInfo, taskStatusListener, anTaskType, an_TaskServiceListener);
        }

        return downloadTask;
    }

    private static boolean isDocumentPresentInsideKit(Document doc)
    {
        boolean isDocumentPresentInsideKit = false;
        // A document with no kit id is never treated as inside a kit.
        if (doc.assetKitId != null)
        {
            PresentationKitFacade presentationKitFacade = new PresentationKitFacade();
            // The kit is looked up among downloaded kits by id; a missing kit or one not COMPLETED
            // sends the document down the plain-document path.
            RecommendedKit assetKit = presentationKitFacade.getDownloadedRecommendedKit(SavoApplication.getInstance(),
                    doc.assetKitId);
            if (assetKit !=  null)
            {
                if (assetKit.getDownloadStatus() == DownloadProgressStatus.COMPLETED)
                {
                    isDocumentPresentInsideKit = true;
                }
                else
                {
                    isDocumentPresentInsideKit = false;
                }
            }
        }
        return isDocumentPresentInsideKit;
    }

}
