/*
 * Keeps the local record of downloaded items (recommended kits, documents, posts and customized
 * documents) in the database through DAOs taken from the parent facade's session. Each save writes
 * a type-specific row (kit row, asset row, or a customized-document row via CustomizedDocsFacade)
 * plus, once per id, an index row holding a type string and the item id. Reads walk those index
 * rows and use the type string to pick the related entity and mapper. Documents and posts also
 * keep a compliance-setting row keyed by asset id with no kit id; it is written on save, attached
 * on read and removed on delete. The async variants queue on the shared serial executor and report
 * back through a weakly held callback.
 */
package com.galladex.android.apps.mobile.database.facade;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.core.SavoWeakReference;
import com.galladex.android.apps.mobile.core.cache.DownloadProgressStatus;
import com.galladex.android.apps.mobile.core.previewstore.PreviewsStore;
import com.galladex.android.apps.mobile.database.dao.AssetComplianceSettingDao;
import com.galladex.android.apps.mobile.database.dao.DownloadedAssetsDao;
import com.galladex.android.apps.mobile.database.dao.DownloadedItemsDao;
import com.galladex.android.apps.mobile.database.dao.DownloadedRecommendedKitDao;
import com.galladex.android.apps.mobile.database.daomodel.AssetComplianceSetting;
import com.galladex.android.apps.mobile.database.daomodel.DownloadedAssets;
import com.galladex.android.apps.mobile.database.daomodel.DownloadedCustDocuments;
import com.galladex.android.apps.mobile.database.daomodel.DownloadedItems;
import com.galladex.android.apps.mobile.database.daomodel.DownloadedRecommendedKit;
import com.galladex.android.apps.mobile.database.modelmapper.AssetComplianceSettingMapper;
import com.galladex.android.apps.mobile.database.modelmapper.CustomizedDocMapper;
import com.galladex.android.apps.mobile.database.modelmapper.DocumentMapper;
import com.galladex.android.apps.mobile.database.modelmapper.PostMapper;
import com.galladex.android.apps.mobile.database.modelmapper.RecommendedKitMapper;
import com.galladex.android.apps.mobile.model.CustomizedDocument;
import com.galladex.android.apps.mobile.model.Document;
import com.galladex.android.apps.mobile.model.DownloadableAsset;
import com.galladex.android.apps.mobile.model.IDownloadableItem;
import com.galladex.android.apps.mobile.model.Post;
import com.galladex.android.apps.mobile.model.RecommendedKit;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class DownloadedItemsFacade extends AbstractFacade {

    /**
     * Action of the local broadcast sent after a document or post row is saved; saving a kit or a
     * customized document sends no broadcast.
     */
    public final static String BROADCAST_NEW_DOWNLOAD = "DownloadStarted";

    /**
     * Type strings kept in the index row; reads compare them, ignoring case, with what save
     * stored: the thing type's toString(), or CUSTOMIZED_DOC. They must stay in line with that
     * enum's text or rows fall into the wrong read branch.
     */
    public final static String POST = "POST";
    public final static String DOCUMENT = "DOCUMENT";
    public final static String ASSET_KIT_ITEM = "ASSET_KIT";
    //used for customized docs for differentiation purpose between customized and normal document
    public final static String CUSTOMIZED_DOC = "CUST_DOC";

    /**
     * Returns false for a null item or when any step throws (the exception is only printed),
     * otherwise true. Steps already written before a failure are not rolled back.
     */
    public boolean saveOrUpdateDownloadedItem(final Context context, IDownloadableItem downloadableItem) {
        boolean result = false;
        if (downloadableItem == null)
            return result;
        try {
            DownloadedItemsDao downloadItemDao = getSessionDao(context).getDownloadedItemsDao();
            DownloadedItems downloadedItem = null;
            // The existing index row is looked up before anything is written; whether it was found
            // decides at the end if a new index row is inserted.
            List<DownloadedItems> downloadedItems = downloadItemDao.queryBuilder().where(DownloadedItemsDao.Properties.DownloadedItemId.eq(downloadableItem.getId())).list();
            if (downloadedItems != null && downloadedItems.size() > 0) {
                downloadedItem = downloadedItems.get(0);
            }

            // Default type string for the index row; the DOCUMENT case swaps it for CUSTOMIZED_DOC
            // so reads can route customized documents to their own storage.
            String downloadedItemType = downloadableItem.getThingType().toString();

            switch (downloadableItem.getThingType()) {
                case ASSET_KIT: {
                    DownloadedRecommendedKitDao downloadedRecommendedKitDao = getSessionDao(context).getDownloadedRecommendedKitDao();
                    DownloadedRecommendedKit downloadedRecommendedKits = null;
                    // Reusing the kit row found for this id lets the mapper update it in place, so
                    // repeated progress saves don't add a second kit row.
                    List<DownloadedRecommendedKit> downloadedRecAssetKits = downloadedRecommendedKitDao.queryBuilder().where(DownloadedRecommendedKitDao.Properties.AssetKitUniqueId.eq(downloadableItem.getId())).list();
                    RecommendedKit recommendedKit = (RecommendedKit) downloadableItem;
                    if (downloadedRecAssetKits.size() > 0) {
                        downloadedRecommendedKits = downloadedRecAssetKits.get(0);
                    } else {
                        downloadedRecommendedKits = new DownloadedRecommendedKit();
                    }
                    downloadedRecommendedKits = RecommendedKitMapper.getDownloadedRecommendedAssetKit(downloadedRecommendedKits, recommendedKit);
                    downloadedRecommendedKitDao.insertOrReplace(downloadedRecommendedKits);

                    // Previews for the documents inside the kit are written only once the whole
                    // kit has reached COMPLETED; earlier states skip this.
                    if (recommendedKit.getDownloadStatus() == DownloadProgressStatus.COMPLETED) {
                        new PreviewsStore().writePreviewsForDownloadedDocumentsInsideKit(context, recommendedKit);
                    }

                    break;
                }
                case DOCUMENT: {
                    DownloadedAssetsDao downloadedAssetsDao;
                    // Customized documents are stored wholly by CustomizedDocsFacade, with no
                    // asset row, compliance setting, preview write or broadcast here.
                    if (downloadableItem instanceof CustomizedDocument) {
                        CustomizedDocument document = (CustomizedDocument) downloadableItem;
                        downloadedItemType = CUSTOMIZED_DOC;
                        new CustomizedDocsFacade().saveOrUpdateCustomizedDoc(context, document);
                    } else {
                        DownloadedAssets downloadedAsset = null;
                        Document document = (Document) downloadableItem;

                        downloadedAssetsDao = getSessionDao(context).getDownloadedAssetsDao();
                        // Same fetch-or-create step as for kits, keyed on the asset id, so one
                        // asset row is kept per document.
                        List<DownloadedAssets> downloadedAssets = downloadedAssetsDao.queryBuilder().where(DownloadedAssetsDao.Properties.AssetId.eq(downloadableItem.getId())).list();
                        if (downloadedAssets.size() > 0)
                            downloadedAsset = downloadedAssets.get(0);
                        else
                            downloadedAsset = new DownloadedAssets();

                        downloadedAsset = DocumentMapper.getDownloadedAsset(downloadedAsset, document);
                        // The compliance setting is written before the asset row; if it throws,
                        // the asset row and index row are not written for this call.
                        saveOrReplaceComplianceSetting(document, context);
                        downloadedAssetsDao.insertOrReplace(downloadedAsset);

                        // Previews are written only for a finished download, matching the reads,
                        // which load previews only in the COMPLETED state.
                        if (document.getDownloadStatus() == DownloadProgressStatus.COMPLETED) {
                            new PreviewsStore().writePreviewsForDownloadedDocument(document);
                        }

                        LocalBroadcastManager.getInstance(SavoApplication.getInstance()).sendBroadcast(new Intent(BROADCAST_NEW_DOWNLOAD));
                    }
                    break;
                }
                // Posts follow the document path (asset row, compliance setting, broadcast) but
                // have no previews.
                case POST: {
                    DownloadedAssets downloadedAsset = null;
                    Post post = (Post) downloadableItem;
                    DownloadedAssetsDao downloadedAssetsDao = getSessionDao(context).getDownloadedAssetsDao();
                    List<DownloadedAssets> downloadedAssets = downloadedAssetsDao.queryBuilder().where(DownloadedAssetsDao.Properties.AssetId.eq(downloadableItem.getId())).list();

                    if (downloadedAssets.size() > 0)
                        downloadedAsset = downloadedAssets.get(0);
                    else
                        downloadedAsset = new DownloadedAssets();

                    downloadedAsset = PostMapper.getDownloadedAsset(downloadedAsset, post);
                    saveOrReplaceComplianceSetting(post, context);
                    downloadedAssetsDao.insertOrReplace(downloadedAsset);

                    LocalBroadcastManager.getInstance(SavoApplication.getInstance()).sendBroadcast(new Intent(BROADCAST_NEW_DOWNLOAD));

                    break;
                }
            }

            // An index row is created only for a new id and never updated afterwards, so its type
            // string stays whatever the first save recorded.
            if (downloadedItem == null) {
                downloadedItem = new DownloadedItems(downloadedItemType, downloadableItem.getId());
                downloadItemDao.insert(downloadedItem);
            }

            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Builds the full list of downloaded items from the index rows. On an exception the items
     * collected so far are still returned, so callers can get a partial or empty list.
     */
    public ArrayList<IDownloadableItem> getDowloadedItems(Context context) {
        ArrayList<IDownloadableItem> itemList = new ArrayList<>();
        try {
            DownloadedItemsDao downloadedItemsDao = getSessionDao(context).getDownloadedItemsDao();
            List<DownloadedItems> downloadedItems = downloadedItemsDao.loadAll();
            // The iterator starts at the end and moves backward, so items come out in the reverse
            // of the order loadAll returns.
            ListIterator<DownloadedItems> itemLitWalker = downloadedItems.listIterator(downloadedItems.size()); // in reverse order
            while (itemLitWalker.hasPrevious()) {
                DownloadedItems downloadedItem = itemLitWalker.previous();

                if (downloadedItem.getAssetItemType().equalsIgnoreCase(ASSET_KIT_ITEM)) {
                    RecommendedKit recKit = RecommendedKitMapper.getRecommendedKitForDownloadedRecKit(downloadedItem.getDownloadedRecommendedKit());
                    itemList.add(recKit);
                } else if (downloadedItem.getAssetItemType().equalsIgnoreCase(POST)) {
                    Post post = PostMapper.getPost(downloadedItem.getDownloadedAssets());
                    AssetComplianceSetting complianceSettingEntity = getComplianceSetting(post, context);
                    if (complianceSettingEntity != null) {
                        post.ComplianceSettings = AssetComplianceSettingMapper.getComplianceSetting(complianceSettingEntity);
                    }
                    itemList.add(post);
                } else if (downloadedItem.getAssetItemType().equalsIgnoreCase(CUSTOMIZED_DOC)) {
                    CustomizedDocument document = CustomizedDocMapper.getCustomizedDoc(downloadedItem.getDownloadedCustDocuments());
                    itemList.add(document);
                } else {
                    // Any type string not matched above, DOCUMENT included, is read as a plain
                    // document from the asset row.
                    Document document = DocumentMapper.getDoument(downloadedItem.getDownloadedAssets());
                    AssetComplianceSetting complianceSettingEntity = getComplianceSetting(document, context);
                    if (complianceSettingEntity != null) {
                        document.ComplianceSettings = AssetComplianceSettingMapper.getComplianceSetting(complianceSettingEntity);
                    }
                    // Previews are loaded only for completed downloads; other states keep the
                    // mapper's previews.
                    if (document.getDownloadStatus() == DownloadProgressStatus.COMPLETED) {
                        document.Previews = new PreviewsStore().readPreviewsForDownloadedDocument(document);
                    }
                    itemList.add(document);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return itemList;
    }

    /**
     * Returns the item for one id, or null when no index row matches, the type string matches no
     * branch, or any exception occurs. Only the first matching index row is used.
     */
    public IDownloadableItem getDownloadedItem(Context context, String downloadedItemId) {

        IDownloadableItem downloadedItem = null;
        try {
            DownloadedItemsDao downloadedItemsDao = getSessionDao(context).getDownloadedItemsDao();

            List<DownloadedItems> downloadedItems = downloadedItemsDao.queryBuilder().where(DownloadedItemsDao.Properties.DownloadedItemId.eq(downloadedItemId)).list();

            if (downloadedItems.size() > 0) {
                DownloadedItems downloadedItemList = downloadedItems.get(0);


                if (downloadedItemList.getAssetItemType().equalsIgnoreCase(ASSET_KIT_ITEM)) {
                    RecommendedKit recKit = RecommendedKitMapper.getRecommendedKitForDownloadedRecKit(downloadedItemList.getDownloadedRecommendedKit());
                    downloadedItem = recKit;
                } else if (downloadedItemList.getAssetItemType().equalsIgnoreCase(DOCUMENT)) {
                    Document document = DocumentMapper.getDoument(downloadedItemList.getDownloadedAssets());
                    downloadedItem = document;

                    AssetComplianceSetting complianceSettingEntity = getComplianceSetting(document, context);
                    if (complianceSettingEntity != null) {
                        document.ComplianceSettings = AssetComplianceSettingMapper.getComplianceSetting(complianceSettingEntity);
                    }
                    if (document.getDownloadStatus() == DownloadProgressStatus.COMPLETED) {
                        document.Previews = new PreviewsStore().readPreviewsForDownloadedDocument(document);
                    }
                } else if (downloadedItemList.getAssetItemType().equalsIgnoreCase(POST)) {
                    Post post = PostMapper.getPost(downloadedItemList.getDownloadedAssets());
                    downloadedItem = post;

                    AssetComplianceSetting complianceSettingEntity = getComplianceSetting(post, context);
                    if (complianceSettingEntity != null) {
                        post.ComplianceSettings = AssetComplianceSettingMapper.getComplianceSetting(complianceSettingEntity);
                    }
                } else if (downloadedItemList.getAssetItemType().equalsIgnoreCase(CUSTOMIZED_DOC)) {
                    // Customized documents are fetched through CustomizedDocsFacade by id instead
                    // of being mapped from the index row's related entity.
                    downloadedItem = new CustomizedDocsFacade().getDownloadedCustomizedDocument(context, downloadedItemList.getDownloadedItemId());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return downloadedItem;
    }

    /**
     * Removes every index row for the id, so duplicate rows are all cleared, together with the
     * data each one points to. Errors are printed and end the loop early, leaving later rows in
     * place.
     */
    public void deleteDownloadedItem(Context context, String downloadedItemId) {
        try {
            DownloadedItemsDao downloadedItemsDao = getSessionDao(context).getDownloadedItemsDao();
            AssetComplianceSettingDao complianceSettingDao = getSessionDao(context).getAssetComplianceSettingDao();


            List<DownloadedItems> downloadedItems = downloadedItemsDao.queryBuilder().where(DownloadedItemsDao.Properties.DownloadedItemId.eq(downloadedItemId)).list();


            for (DownloadedItems downloadedItemList : downloadedItems) {
                if (downloadedItemList.getAssetItemType().equalsIgnoreCase(ASSET_KIT_ITEM)) {
                    DownloadedRecommendedKitDao recKitDao = getSessionDao(context).getDownloadedRecommendedKitDao();
                    DownloadedRecommendedKit recKitDownloaded = downloadedItemList.getDownloadedRecommendedKit();
                    // The presentation kit sharing the kit's unique id is removed before the
                    // downloaded kit row itself.
                    new PresentationKitFacade().deletePresentationKit(context, recKitDownloaded.getAssetKitUniqueId());
                    recKitDao.delete(recKitDownloaded);
                } else if (downloadedItemList.getAssetItemType().equalsIgnoreCase(CUSTOMIZED_DOC)) {
                    DownloadedCustDocuments customDocDownloaded = downloadedItemList.getDownloadedCustDocuments();
                    // The customized document is removed through its facade and then taken out of
                    // every local presentation kit that holds it.
                    new CustomizedDocsFacade().deleteCustomizedDocument(context, customDocDownloaded.getAssetId());
                    new PresentationKitFacade().deleteAssetFromAllLocalPresentationKits(context, customDocDownloaded.getAssetId());
                } else {
                    // Documents and posts share this branch: asset row, standalone compliance
                    // settings, and presentation-kit membership are all removed.
                    DownloadedAssetsDao downloadedAssetsDao = getSessionDao(context).getDownloadedAssetsDao();

                    DownloadedAssets downloadedAsset = downloadedItemList.getDownloadedAssets();
                    downloadedAssetsDao.delete(downloadedAsset);

                    // The null kit id check limits deletion to the standalone setting, so
                    // compliance settings stored for this asset inside a kit are kept.
                    List<AssetComplianceSetting> complianceSettings = getSessionDao(context).getAssetComplianceSettingDao().queryBuilder()
                            .where(AssetComplianceSettingDao.Properties.AssetId.eq(downloadedItemId), AssetComplianceSettingDao.Properties.AssetKitId.isNull())
                            .list();
                    if (complianceSettings != null && complianceSettings.size() > 0) {
                        complianceSettingDao.deleteInTx(complianceSettings);
                    }
                    new PresentationKitFacade().deleteAssetFromAllLocalPresentationKits(context, downloadedAsset.getAssetId());
                }
                // The index row is deleted last, after its related entity has been read through
                // it.
                downloadedItemList.delete();
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }


    /**
     * Sets every asset row left in STARTING, INPROGRESS or CANCELING to ERROR, saving the changes
     * in one transaction. Kit rows and customized-document rows are not touched, and an empty
     * match writes nothing.
     */
    public void markAllPreviousOngoingDownloadsErrored(Context context) {
        try {
            DownloadedAssetsDao downloadedAssetsDao = getSessionDao(context).getDownloadedAssetsDao();
            List<DownloadedAssets> downloadedAssetsList = downloadedAssetsDao.queryBuilder().whereOr(
                    DownloadedAssetsDao.Properties.DownloadState.eq(DownloadProgressStatus.STARTING.getValue()),
                    DownloadedAssetsDao.Properties.DownloadState.eq(DownloadProgressStatus.INPROGRESS.getValue()),
                    DownloadedAssetsDao.Properties.DownloadState.eq(DownloadProgressStatus.CANCELING.getValue())).list();
            if (downloadedAssetsList != null && !downloadedAssetsList.isEmpty()) {
                for (DownloadedAssets asset : downloadedAssetsList) {
                    asset.setDownloadState(DownloadProgressStatus.ERROR.getValue());
                }
                downloadedAssetsDao.updateInTx(downloadedAssetsList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetch-or-create keeps one standalone setting per asset: an existing row is filled by the
     * mapper and replaced, and a fresh entity is made only when none exists. Exceptions are not
     * caught here and reach the save method's handler.
     */
    private void saveOrReplaceComplianceSetting(DownloadableAsset asset, Context context) {
        AssetComplianceSetting complianceSettingEntity = getComplianceSetting(asset, context);
        if (complianceSettingEntity == null) {
            complianceSettingEntity = new AssetComplianceSetting();
        }
        AssetComplianceSetting compSetting = AssetComplianceSettingMapper.getAssetComplianceSetting(complianceSettingEntity, asset);
        getSessionDao(context).getAssetComplianceSettingDao().insertOrReplace(compSetting);
    }

    /**
     * Finds the setting that belongs to the asset on its own, matching the asset id with a null
     * kit id; settings held for a kit are ignored. If several match, the first returned is used;
     * none gives null.
     */
    private AssetComplianceSetting getComplianceSetting(DownloadableAsset asset, Context context) {
        List<AssetComplianceSetting> complianceSettings = getSessionDao(context).getAssetComplianceSettingDao().queryBuilder()
                .where(AssetComplianceSettingDao.Properties.AssetId.eq(asset.getId()), AssetComplianceSettingDao.Properties.AssetKitId.isNull())
                .list();
        return (complianceSettings != null && complianceSettings.size() > 0) ? complianceSettings.get(0) : null;
    }

    /**
     * Runs the list read on sDbSerialExecutor, so it waits behind other database tasks queued
     * there instead of running in parallel with them.
     */
    public void getDownloadedItemsAsync(final Context context, IDatabaseOperationCallback<ArrayList<IDownloadableItem>> callback) {
        // The callback is held weakly, so a caller released before the read finishes is not kept
        // alive and simply gets no result.
        final SavoWeakReference<IDatabaseOperationCallback<ArrayList<IDownloadableItem>>> ref = new SavoWeakReference<>(callback);
        new AsyncTask<Void, Void, ArrayList<IDownloadableItem>>() {
            @Override
            protected ArrayList<IDownloadableItem> doInBackground(Void... voids) {
                return getDowloadedItems(context);
            }

            @Override
            protected void onPostExecute(ArrayList<IDownloadableItem> iDownloadableItems) {
                super.onPostExecute(iDownloadableItems);
                // onPostExecute runs on the main thread; the callback is invoked only if its
                // referent is still valid.
                if (ref != null && ref.isObjectValid()) {
                    ref.get().onDbOperationComplete(iDownloadableItems);
                }
            }
        }.executeOnExecutor(sDbSerialExecutor);
    }

    /**
     * Deletes the given items one by one in list order on the serial executor, then hands the same
     * list to the callback.
     */
    public void deleteDownloadedItemsAsync(final Context context, final ArrayList<IDownloadableItem> arrItems, IDatabaseOperationCallback<ArrayList<IDownloadableItem>> callback) {
        final SavoWeakReference<IDatabaseOperationCallback<ArrayList<IDownloadableItem>>> ref = new SavoWeakReference<>(callback);
        new AsyncTask<ArrayList<IDownloadableItem>, Void, ArrayList<IDownloadableItem>>() {
            @Override
            protected ArrayList<IDownloadableItem> doInBackground(ArrayList<IDownloadableItem>... arrayLists) {
                ArrayList<IDownloadableItem> items = arrayLists[0];
                for (IDownloadableItem item : items) {
                    // Each delete swallows its own errors, so one failing item does not stop the
                    // others, and the callback still receives the full input list.
                    deleteDownloadedItem(context, item.getId());
                }
                return items;
            }

            @Override
            protected void onPostExecute(ArrayList<IDownloadableItem> iDownloadableItems) {
                super.onPostExecute(iDownloadableItems);
                if (ref != null && ref.isObjectValid()) {
                    ref.get().onDbOperationComplete(iDownloadableItems);
                }
            }
        }.executeOnExecutor(sDbSerialExecutor, arrItems);
    }
}
