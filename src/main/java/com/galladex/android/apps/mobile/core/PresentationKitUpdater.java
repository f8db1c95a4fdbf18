/*
 * Brings a downloaded kit stored on the device in line with newer data, re-downloading changed
 * documents and removing dropped ones. updateKit routes recommended kits and all other kits to
 * separate private paths. Every download is started through DownloadHelper and paired with the
 * caller's TaskStatusListener, which is registered with SavoTaskManager under a document unique
 * id. Both paths write the kit back through PresentationKitFacade and return the kit as it stands
 * after the update, or null when there is nothing to return.
 */
package com.galladex.android.apps.mobile.core;

import android.content.Context;

import com.galladex.android.apps.mobile.core.cache.DownloadProgressStatus;
import com.galladex.android.apps.mobile.core.service.DownloadHelper;
import com.galladex.android.apps.mobile.core.service.SavoTaskManager;
import com.galladex.android.apps.mobile.core.service.task.TaskStatusListener;
import com.galladex.android.apps.mobile.database.facade.PresentationKitFacade;
import com.galladex.android.apps.mobile.database.facade.RecommendedKitFacade;
import com.galladex.android.apps.mobile.model.AssetKit;
import com.galladex.android.apps.mobile.model.Document;
import com.galladex.android.apps.mobile.model.PresentationKit;
import com.galladex.android.apps.mobile.model.RecommendedKit;
import com.galladex.android.apps.mobile.util.SetUtil;

import java.util.ArrayList;
import java.util.Date;

public class PresentationKitUpdater {
    /**
     * Picks the path by the kit's runtime class; a null kit is not a RecommendedKit, so it goes to
     * updatePresentationKit, which returns null for it.
     */
    public AssetKit updateKit(Context context, AssetKit kit, TaskStatusListener taskStatusListener) {
        AssetKit result;
        if (kit instanceof RecommendedKit) {
            result = updateDownloadedRecommendedKit(context, kit, taskStatusListener);
        } else {
            result = updatePresentationKit(context, kit, taskStatusListener);
        }

        return result;
    }

    /**
     * Returns null when no recommended kit with this unique id is stored; otherwise the result is
     * read back from storage after all changes, not taken from the kit passed in.
     */
    private AssetKit updateDownloadedRecommendedKit(Context context, AssetKit kit, TaskStatusListener taskStatusListener) {
        AssetKit newConfigurationOfKit = null;

        RecommendedKitFacade recommendedKitFacade = new RecommendedKitFacade();
        PresentationKitFacade presentationKitFacade = new PresentationKitFacade();

        ArrayList<Document> newDocumentList;
        ArrayList<Document> documentToBeDeleted;
        ArrayList<Document> updatedDocumentList;

        // First read kit from the database
        RecommendedKit downloadedRecommendedKit = recommendedKitFacade.getAssetKitItem(context, kit.UniqueId);
        if (downloadedRecommendedKit != null) {
            ArrayList<Document> documentsInDatabase = recommendedKitFacade.getAssetsInKit(context, kit.getUniqueId());
            // The stored kit gets a fresh update time and is saved before any document changes, so
            // that time stays written even if a later step throws.
            downloadedRecommendedKit.UpdatedDate = new Date();
            presentationKitFacade.addOrUpdatePresentationKit(context, downloadedRecommendedKit);
            // Case 1. Difference of database documents and kit assets, downloaded below
            newDocumentList = new ArrayList<Document>(SetUtil.getDifference(documentsInDatabase, kit.Assets));

            // Case 2. Difference of kit assets and database documents, deleted below
            documentToBeDeleted = new ArrayList<Document>(SetUtil.getDifference(kit.Assets, documentsInDatabase));

            // Case 3. Get intersection items
            updatedDocumentList = new ArrayList<Document>(SetUtil.getIntersection(documentsInDatabase, kit.Assets));

            // delete deleted assets
            if (documentToBeDeleted.size() > 0) {
                // delete assets from database in presentation kit
                presentationKitFacade.deleteAssetsFromKit(context, kit.getUniqueId(), documentToBeDeleted);
            }
            // start download for all new documents
            if (newDocumentList.size() > 0) {
                // Each document in the first getDifference result (stored documents against kit
                // assets) gets a download and a listener; the argument order of the two
                // getDifference calls decides which list is downloaded and which is deleted.
                for (Document newDocument : newDocumentList) {
                    DownloadHelper.getInstance().startDownload(newDocument);
                    SavoTaskManager.getInstance(context).addTaskStatusListenerForTaskWithId(newDocument.getUniqueId(), taskStatusListener);
                }
            }
            // Update intersection
            if (updatedDocumentList.size() > 0) {
                for (Document documentFromDatabaseUpdated : updatedDocumentList) {
                    // Documents in both sets whose last download failed are retried; any status
                    // other than ERROR or COMPLETED gets no action.
                    if (documentFromDatabaseUpdated.getDownloadStatus() == DownloadProgressStatus.ERROR) {
                        if (kit instanceof RecommendedKit) {
                            DownloadHelper.getInstance().startDownload(documentFromDatabaseUpdated);
                            SavoTaskManager.getInstance(context).addTaskStatusListenerForTaskWithId(documentFromDatabaseUpdated.getUniqueId(), taskStatusListener);
                        }
                    } else if (documentFromDatabaseUpdated.getDownloadStatus() == DownloadProgressStatus.COMPLETED) {
                        // Filter by id
                        Document documentFromServerUpdated = recommendedKitFacade.getAssetInsideKit(context, downloadedRecommendedKit.getId(), documentFromDatabaseUpdated.getId());
                        // The copy read through getAssetInsideKit is compared with the stored
                        // document by modified date; both dates must be present, or no re-download
                        // happens.
                        if (documentFromServerUpdated != null) {
                            Date serverDocumentModifiedDate = documentFromServerUpdated.ModifiedDate;
                            Date documentFromDatabaseUpdatedModifiedDate = documentFromDatabaseUpdated.ModifiedDate;
                            if (documentFromDatabaseUpdatedModifiedDate != null && serverDocumentModifiedDate != null) {
                                // When the stored date is earlier than the fetched one, the
                                // fetched copy is downloaded, and the listener is keyed by the
                                // stored document's unique id.
                                if (documentFromDatabaseUpdatedModifiedDate.before(serverDocumentModifiedDate)) {
                                    if (kit instanceof RecommendedKit) {
                                        DownloadHelper.getInstance().startDownload(documentFromServerUpdated);
                                        SavoTaskManager.getInstance(context).addTaskStatusListenerForTaskWithId(documentFromDatabaseUpdated.getUniqueId(), taskStatusListener);
                                    }
                                }
                            }
                        }
                    }
                }
            }


            // Read back after the deletions and download starts, so the returned kit reflects the
            // removed assets and whatever download states are stored at that moment.
            newConfigurationOfKit = presentationKitFacade.getDownloadedRecommendedKit(context, kit.getUniqueId());
        }
        return newConfigurationOfKit;
    }

    /**
     * A null kit yields null; a kit with no stored copy is returned unchanged, with no downloads
     * or deletions.
     */
    private AssetKit updatePresentationKit(Context context, AssetKit kit, TaskStatusListener taskStatusListener) {
        AssetKit newConfigurationOfKit = null;
        // download out of date documents again and remove retired ones
        if (kit != null) {
            // read presentation kit from database
            PresentationKitFacade presentationKitFacade = new PresentationKitFacade();
            newConfigurationOfKit = presentationKitFacade.getPresentationKit(context, kit.getUniqueId());
            if (newConfigurationOfKit != null) {
                // The new update time is saved only when the stored kit has a non-null asset list,
                // because the save call sits inside that check.
                newConfigurationOfKit.UpdatedDate = new Date();
                PresentationKit downloadedPresentationKit = (PresentationKit) newConfigurationOfKit;
                ArrayList<Document> documentsToBeDeleted = null;
                // find all out of date documents and download again
                if (downloadedPresentationKit != null && downloadedPresentationKit.Assets != null) {
                    for (Document documentInKit : downloadedPresentationKit.Assets) {
                        com.galladex.android.apps.mobile.model.Document.AssetStatus assetStatus = documentInKit.getAssetStatus();
                        if (assetStatus == com.galladex.android.apps.mobile.model.Document.AssetStatus.ASSET_STATUS_OUT_OF_DATE) {
                            // Sets the kit's updating flag as soon as any asset is out of date,
                            // whether or not a new download starts for it.
                            downloadedPresentationKit.setIsUpdating(true);
                            // check if downloading is queued if not
                            if (documentInKit.getDownloadStatus() != DownloadProgressStatus.STARTING && documentInKit.getDownloadStatus() != DownloadProgressStatus.INPROGRESS) {
                                DownloadHelper.getInstance().startDownload(documentInKit);
                                SavoTaskManager.getInstance(context).addTaskStatusListenerForTaskWithId(documentInKit.getUniqueId(), taskStatusListener);
                            }
                        } else if (assetStatus == com.galladex.android.apps.mobile.model.Document.AssetStatus.ASSET_STATUS_RETIRED) {
                            // The deletion list is created only when the first retired asset
                            // appears, so it stays null when none are retired and the delete call
                            // is skipped.
                            if (documentsToBeDeleted == null) {
                                documentsToBeDeleted = new ArrayList<Document>();
                            }
                            documentsToBeDeleted.add(documentInKit);
                        }
                    }
                    if (documentsToBeDeleted != null) {
                        // Retired documents are removed in one call, made after the loop has
                        // finished walking Assets.
                        downloadedPresentationKit.deleteAssetsFromKit(documentsToBeDeleted, context);
                    }
                    presentationKitFacade.addOrUpdatePresentationKit(context, downloadedPresentationKit);
                }
                newConfigurationOfKit = downloadedPresentationKit;
            } else {
                // kit not found in database, return the given one
                newConfigurationOfKit = kit;
            }
        }
        return newConfigurationOfKit;
    }
}
