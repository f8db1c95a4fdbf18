package com.galladex.android.apps.mobile.core.service;

import android.os.Bundle;

import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.core.cache.DownloadProgressStatus;
import com.galladex.android.apps.mobile.database.facade.DownloadedItemsFacade;
import com.galladex.android.apps.mobile.database.facade.PresentationKitFacade;
import com.galladex.android.apps.mobile.model.CustomizedDocument;
import com.galladex.android.apps.mobile.model.Document;
import com.galladex.android.apps.mobile.model.IDownloadableItem;
import com.galladex.android.apps.mobile.model.RecommendedKit;

/**
 * This class provides download handling functionalities like
 * starting a download.
 * <p/>
 */
public class DownloadHelper {

    /**
     * Created lazily with no locking, so it should only be reached from one thread.
     */
    private static DownloadHelper curInstance;

    public static DownloadHelper getInstance() {
        if (curInstance == null)
            curInstance = new DownloadHelper();

        return curInstance;
    }

    private DownloadHelper() {

    }

    /**
     * Method to dole out download tasks for downloadable asset items.
     * This is the central point of all download requests from the application
     *
     * @param itemModel            Downloadable asset item that needs to be downloaded
     * @param downloadTypePrevious Download type user wants
     * @param downloadActionType   Whether it is a simple download (DownloadActionType.NEW)
     *                             or download request of asset user has already seen (DownloadActionType.UPDATE)
     */
    public void startDownload(IDownloadableItem itemModel, DownloadType downloadTypePrevious,
                              DownloadActionType downloadActionType) {

        // Set the download type
        DownloadType downloadType = downloadTypePrevious == null ? DownloadType.ZIP : downloadTypePrevious;

        // Do the common and different actions
        switch (itemModel.getThingType()) {
            // Custom documents keep a separate PDF status field, so a PDF request marks only that
            // field and leaves the main status as it was.
            case DOCUMENT:
                Document documentModel = (Document) itemModel;
                if (itemModel instanceof CustomizedDocument) {
                    if (downloadType == DownloadType.PDF) {
                        ((CustomizedDocument) itemModel).downloadStatusPdf = DownloadProgressStatus.STARTING;
                    } else {
                        itemModel.setDownloadStatus(DownloadProgressStatus.STARTING);
                    }
                    // Custom documents are always saved as standalone downloaded items, even if
                    // they belong to a kit.
                    DownloadedItemsFacade documentsFacade = new DownloadedItemsFacade();
                    documentsFacade.saveOrUpdateDownloadedItem(SavoApplication.getInstance(), itemModel);
                } else {
                    // This is for normal documents
                    if (isDocumentPresentInsideKit(documentModel)) {
                        // A document whose kit is already fully downloaded is stored inside that
                        // kit's record instead of as a standalone item.
                        itemModel.setDownloadStatus(DownloadProgressStatus.STARTING);
                        PresentationKitFacade presentationKitFacade = new PresentationKitFacade();
                        presentationKitFacade.addOrUpdateAssetInsideKit(SavoApplication.getInstance(),
                                documentModel);
                    } else {
                        itemModel.setDownloadStatus(DownloadProgressStatus.STARTING);
                        DownloadedItemsFacade documentsFacade = new DownloadedItemsFacade();
                        documentsFacade.saveOrUpdateDownloadedItem(SavoApplication.getInstance(), itemModel);
                    }
                }
                break;

            // There is no break here, so a kit is saved as a kit and then also marked STARTING and
            // saved as a downloaded item by the default branch.
            case ASSET_KIT:
                PresentationKitFacade presentationKitFacade = new PresentationKitFacade();
                presentationKitFacade.addOrUpdatePresentationKit(SavoApplication.getInstance(),
                        (RecommendedKit) itemModel);

            default:
                itemModel.setDownloadStatus(DownloadProgressStatus.STARTING);
                DownloadedItemsFacade downloadedItemsFacade = new DownloadedItemsFacade();
                downloadedItemsFacade.saveOrUpdateDownloadedItem(SavoApplication.getInstance(), itemModel);
                break;
        }

        // Create a new bundle for a new request
        Bundle spawnNewTaskBundle = getDownloadInfoBundle(itemModel, downloadType, downloadActionType);
        // The one-argument getInstance may still return null before initialize runs, so the
        // application context is passed to create the manager if needed.
        SavoTaskManager savoTaskManager = SavoTaskManager.getInstance(SavoApplication.getInstance());

        // Now start the service
        savoTaskManager.processBundle(spawnNewTaskBundle);
    }

    /**
     * Method to dole out download tasks for downloadable asset items.
     * Starts a new ZIP download for the item.
     *
     * @param itemModel Downloadable asset item that needs to be downloaded
     */
    public void startDownload(IDownloadableItem itemModel) {
        // Shorthand for a fresh ZIP download with the NEW action.
        startDownload(itemModel, DownloadType.ZIP, DownloadActionType.NEW);
    }

    /**
     * Determines of a document belongs to a kit and if that kit has already been downloaded
     *
     * @param documentModel The document item
     * @return True if the document belongs to a kit which has been downloaded
     */
    private static boolean isDocumentPresentInsideKit(Document documentModel) {
        // Returns false when the document has no kit id, when the kit is not stored, or when the
        // kit is stored but still downloading.
        boolean isAssetKitPresent = false;
        if (documentModel.assetKitId != null) {
            PresentationKitFacade presentationKitFacade = new PresentationKitFacade();
            RecommendedKit kitModel =
                    presentationKitFacade.getDownloadedRecommendedKit(SavoApplication.getInstance(), documentModel.assetKitId);
            if (kitModel != null) {
                if (kitModel.getDownloadStatus() == DownloadProgressStatus.COMPLETED) {
                    isAssetKitPresent = true;
                }
            }
        }
        return isAssetKitPresent;
    }

    /**
     * Builds and returns a bundle for starting a new download task
     *
     * @param saveItem Item to be downloaded
     * @param type    Type of download desired - zip, pdf etc.
     * @param downloadActionPrevious Whether it is a download action or update action
     * @return An info bundle for a download task
     */
    private Bundle getDownloadInfoBundle(IDownloadableItem saveItem, DownloadType type,
                                         DownloadActionType downloadActionPrevious) {
        Bundle downloadInfoBundle = new Bundle();
        // SavoTaskManager reads this key to spot duplicates and to key its task map, so each item
        // needs a unique id for its downloads to run separately.
        downloadInfoBundle.putString("Task::KeyTaskId", saveItem.getUniqueId());
        downloadInfoBundle.putSerializable("DownloadTask::DownloadType", type);
        // The bundle carries the item itself; the presence of this key is what makes
        // SavoTaskManager build a download task.
        downloadInfoBundle.putSerializable("DownloadTask::DownloadableItemModel", saveItem);
        downloadInfoBundle.putSerializable("DownloadTask::DownloadActionType", downloadActionPrevious);

        return downloadInfoBundle;

    }
}
