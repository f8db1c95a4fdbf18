/*
 * Reads and writes recommended kits and the documents inside them, using DAOs from getSessionDao
 * and mapping rows to RecommendedKit and Document models. Each read builds a kit from its kit row
 * and then fills its Assets from item rows fetched by getAssetsInKit. Some reads also compare
 * against PresentationKitFacade's presentation kits, to swap in or drop matching kits.
 * updateRecommendedKits upserts kit and item rows, then passes the ids it wrote to
 * SavoDAODatabaseHelper's deletion checks. The async wrappers run these methods on
 * sDbSerialExecutor and hand results to a callback held in a SavoWeakReference.
 */
package com.galladex.android.apps.mobile.database.facade;

import android.content.Context;
import android.os.AsyncTask;

import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.core.SavoWeakReference;
import com.galladex.android.apps.mobile.core.cache.DownloadProgressStatus;
import com.galladex.android.apps.mobile.core.previewstore.PreviewsStore;
import com.galladex.android.apps.mobile.database.dao.AssetsInsideRecommededKitDao;
import com.galladex.android.apps.mobile.database.dao.DownloadedAssetsInsideRecommendedKitDao;
import com.galladex.android.apps.mobile.database.dao.DownloadedRecommendedKitDao;
import com.galladex.android.apps.mobile.database.dao.RecommendedAssetKitDao;
import com.galladex.android.apps.mobile.database.daomodel.AssetsInsideRecommededKit;
import com.galladex.android.apps.mobile.database.daomodel.DownloadedAssetsInsideRecommendedKit;
import com.galladex.android.apps.mobile.database.daomodel.DownloadedRecommendedKit;
import com.galladex.android.apps.mobile.database.daomodel.RecommendedAssetKit;
import com.galladex.android.apps.mobile.database.modelmapper.AssetInsideKitMapper;
import com.galladex.android.apps.mobile.database.modelmapper.RecommendedKitMapper;
import com.galladex.android.apps.mobile.model.AssetKit;
import com.galladex.android.apps.mobile.model.Document;
import com.galladex.android.apps.mobile.model.RecommendedKit;
import com.galladex.android.apps.mobile.model.ThingType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecommendedKitFacade extends AbstractFacade {


    /**
     * Builds one RecommendedKit per kit row, each with its documents attached. Never returns null:
     * when the table is empty it returns an empty list, and on an exception it returns the kits
     * built before the failure.
     */
    public ArrayList<RecommendedKit> getAllRecommendedKits(Context context) {
        RecommendedAssetKitDao recommendedAssetKitDao = getSessionDao(context).getRecommendedAssetKitDao();
        ArrayList<RecommendedKit> recommendedKitList = new ArrayList<>();
        try {
            List<RecommendedAssetKit> recommendedKits = recommendedAssetKitDao.loadAll();
            for (RecommendedAssetKit recommendedAssetKit : recommendedKits) {
                RecommendedKit kit = RecommendedKitMapper.getRecommendedKitForRecAssetKit(recommendedAssetKit);
                // Each kit runs its own item query, so N kit rows cost N+1 queries.
                kit.Assets = getAssetsInKit(context, recommendedAssetKit.getAssetKitUniqueId());
                recommendedKitList.add(kit);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return recommendedKitList;
    }

    /**
     * Returns all recommended kits, replacing each one by its presentation kit where one exists.
     * Returns null when there are no recommended kits.
     */
    public ArrayList<RecommendedKit> getRecommendedKitForPhone(Context context) {
        // Stays null when the table has no rows, so callers must tell null apart from a non-empty
        // list.
        ArrayList<RecommendedKit> recommendedAssetKitsForPhone = null;

        RecommendedAssetKitDao recommendedAssetKitDao = getSessionDao(context).getRecommendedAssetKitDao();
        try {
            List<RecommendedAssetKit> recommendedKits = recommendedAssetKitDao.loadAll();
            // Presentation kits are loaded once, before the loop, and reused for every comparison.
            ArrayList<AssetKit> presentationKits = new PresentationKitFacade().getPresentationKits(context);

            if (!recommendedKits.isEmpty()) {
                recommendedAssetKitsForPhone = new ArrayList<>();
            }

            for (RecommendedAssetKit recommendedAssetKit : recommendedKits) {
                RecommendedKit recommendedKit = RecommendedKitMapper.getRecommendedKitForRecAssetKit(recommendedAssetKit);
                recommendedKit.Assets = getAssetsInKit(context, recommendedAssetKit.getAssetKitUniqueId());

                //check if presentation kit exists for recommended kit, Then use that presentation kit,
                // else use the recommended kit
                int presentationKitIndex = presentationKits.indexOf(recommendedKit);

                if (presentationKitIndex != -1) {
                    // The matching presentation kit replaces the freshly mapped kit, so its Assets
                    // are used instead of the rows just read; the cast assumes that element is a
                    // RecommendedKit.
                    recommendedAssetKitsForPhone.add((RecommendedKit) presentationKits.get(presentationKitIndex));
                } else {
                    recommendedAssetKitsForPhone.add(recommendedKit);
                }
            }

        } catch (Exception e) {
            // When an exception occurs partway through the loop, the partly filled list is still
            // returned.
            e.printStackTrace();
        }
        return recommendedAssetKitsForPhone;
    }

    /**
     * Returns the recommended kits that have no matching presentation kit: null when the table is
     * empty, an empty list when every kit has a match. For example, if kits A and B exist and only
     * A equals a presentation kit, the result is [B].
     */
    public ArrayList<RecommendedKit> getAllNonDownloadedRecommendedKits(Context context) {

        ArrayList<RecommendedKit> recommendedKitsForDownload = null;

        RecommendedAssetKitDao recommendedAssetKitDao = getSessionDao(context).getRecommendedAssetKitDao();
        try {
            List<RecommendedAssetKit> recommendedKits = recommendedAssetKitDao.loadAll();
            ArrayList<AssetKit> presentationKits = new PresentationKitFacade().getPresentationKits(context);

            if (!recommendedKits.isEmpty()) {
                recommendedKitsForDownload = new ArrayList<>();
            }

            for (RecommendedAssetKit recommendedAssetKit : recommendedKits) {
                RecommendedKit recommendedKit = RecommendedKitMapper.getRecommendedKitForRecAssetKit(recommendedAssetKit);
                recommendedKit.Assets = getAssetsInKit(context, recommendedAssetKit.getAssetKitUniqueId());

                // contains uses the same equals matching as indexOf in getRecommendedKitForPhone.
                if (!presentationKits.contains(recommendedKit)) {
                    recommendedKitsForDownload.add(recommendedKit);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return recommendedKitsForDownload;
    }

    /**
     * Maps every item row of the kit to a Document, ordered by ascending row Id so repeated calls
     * list documents in the same order. On failure it returns whatever was mapped so far, possibly
     * an empty list.
     */
    public ArrayList<Document> getAssetsInKit(Context context, String assetKitUniqueId) {

        ArrayList<Document> listAssets = new ArrayList<Document>();

        try {
            AssetsInsideRecommededKitDao recommededKitDao = getSessionDao(context).getAssetsInsideRecommededKitDao();
            // The "" + concatenation turns a null id into the text "null", so the query compares
            // against that text instead of SQL NULL.
            List<AssetsInsideRecommededKit> list = recommededKitDao.queryBuilder()
                    .where(AssetsInsideRecommededKitDao.Properties.AssetKitUniqueId.eq("" + assetKitUniqueId))
                    .orderAsc(AssetsInsideRecommededKitDao.Properties.Id).list();
            for (AssetsInsideRecommededKit assetInsideKit : list) {
                Document document=AssetInsideKitMapper.getDocumentFromAssetInsideKit(assetInsideKit);
                listAssets.add(document);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return listAssets;
    }

    /**
     * Deletes every item row that has both this kit id and this asset id. Returns true only if at
     * least one row was deleted and no exception occurred; an exception returns false even if some
     * rows were already gone.
     */
    public boolean deleteAssetFromKit(Context context, String assetKitUniqueId, String assetId) {
        boolean isDeleted = false;
        try {
            AssetsInsideRecommededKitDao recommededKitDao = getSessionDao(context).getAssetsInsideRecommededKitDao();
            List<AssetsInsideRecommededKit> list = recommededKitDao.queryBuilder().where(AssetsInsideRecommededKitDao.Properties.AssetKitUniqueId.eq(assetKitUniqueId), AssetsInsideRecommededKitDao.Properties.AssetId.eq(assetId)).list();

            for (AssetsInsideRecommededKit assetsInsideRecommededKit : list) {
                recommededKitDao.delete(assetsInsideRecommededKit);
                isDeleted = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isDeleted = false;
        }
        return isDeleted;
    }

    /**
     * The document's own kit id and asset fields decide which row is written; insertOrReplace
     * overwrites a row with the same key instead of adding a duplicate. Exceptions are not caught
     * here and reach the caller.
     */
    public void addOrUpdateAssetInsideKit(Context context, Document document) {
        AssetsInsideRecommededKitDao assetsInsideRecommededKitDao = getSessionDao(context).getAssetsInsideRecommededKitDao();
        AssetsInsideRecommededKit assetInsideKitForDocumentAsset = AssetInsideKitMapper.getAssetInsideKitForDocumentAsset(document);
        assetsInsideRecommededKitDao.insertOrReplace(assetInsideKitForDocumentAsset);
    }

    /**
     * Returns the first row that matches both ids, or null when there is none. Unlike most reads
     * here it has no try/catch, so query errors reach the caller.
     */
    public Document getAssetInsideKit(Context context, String assetKitId, String assetId) {
        Document document = null;
        AssetsInsideRecommededKitDao assetKitDao = getSessionDao(context).getAssetsInsideRecommededKitDao();
        List<AssetsInsideRecommededKit> list = assetKitDao.queryBuilder().where(AssetsInsideRecommededKitDao.Properties.AssetId.eq(assetId), AssetsInsideRecommededKitDao.Properties.AssetKitUniqueId.eq(assetKitId)).list();
        if (list.size() > 0) {
            document = AssetInsideKitMapper.getDocumentFromAssetInsideKit(list.get(0));
        }
        return document;
    }

    /**
     * Looks up one kit by unique id and fills its documents. Returns null when no row matches or
     * the lookup throws; if several rows match, only the first is used.
     */
    public RecommendedKit getAssetKitItem(Context context, String assetKitUniqueId) {
        RecommendedAssetKitDao assetKitDao = getSessionDao(context).getRecommendedAssetKitDao();
        RecommendedKit recommendedKit = null;
        try {
            List<RecommendedAssetKit> list = assetKitDao.queryBuilder().where(RecommendedAssetKitDao.Properties.AssetKitUniqueId.eq("" + assetKitUniqueId)).list();
            if (list.size() > 0) {
                RecommendedAssetKit assetKit = list.get(0);
                recommendedKit = RecommendedKitMapper.getRecommendedKitForRecAssetKit(assetKit);
                recommendedKit.Assets = getAssetsInKit(context, assetKit.getAssetKitUniqueId());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return recommendedKit;
    }

    /**
     * Moves every kit download row in STARTING, INPROGRESS or CANCELING to ERROR, so no row is
     * left showing a transient state.
     */
    public void markAllPreviousOngoingDownloadsErrored(Context context) {
        try {
            DownloadedRecommendedKitDao downloadedRecommendedKitDao = getSessionDao(context).getDownloadedRecommendedKitDao();
            List<DownloadedRecommendedKit> downloadedRecommendedKits = downloadedRecommendedKitDao.queryBuilder().
                    whereOr(DownloadedRecommendedKitDao.Properties.DownloadState.eq(DownloadProgressStatus.STARTING.getValue()),
                            DownloadedRecommendedKitDao.Properties.DownloadState.eq(DownloadProgressStatus.INPROGRESS.getValue()),
                            DownloadedRecommendedKitDao.Properties.DownloadState.eq(DownloadProgressStatus.CANCELING.getValue())).list();

            // The isEmpty check skips an empty update transaction when nothing matches.
            if (null != downloadedRecommendedKits && !downloadedRecommendedKits.isEmpty()) {
                for (DownloadedRecommendedKit downloadedRecommendedKit : downloadedRecommendedKits) {
                    downloadedRecommendedKit.setDownloadState(DownloadProgressStatus.ERROR.getValue());
                }
                // updateInTx writes all changed rows in one transaction.
                downloadedRecommendedKitDao.updateInTx(downloadedRecommendedKits);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does the same for per-document download rows, but the query also picks up CANCELED rows,
     * which the kit-level method leaves alone.
     */
    public void markAllPreviousOngoingDownloadedAssetsInsideRecKitErrored(Context context) {
        try {
            DownloadedAssetsInsideRecommendedKitDao downloadedAssetsInsideRecommendedKitDao = getSessionDao(context).getDownloadedAssetsInsideRecommendedKitDao();
            List<DownloadedAssetsInsideRecommendedKit> downloadedAssetsInsideRecommendedKits = downloadedAssetsInsideRecommendedKitDao.queryBuilder().
                    whereOr(DownloadedAssetsInsideRecommendedKitDao.Properties.DownloadState.eq(DownloadProgressStatus.STARTING.getValue()),
                            DownloadedAssetsInsideRecommendedKitDao.Properties.DownloadState.eq(DownloadProgressStatus.CANCELED.getValue()),
                            DownloadedAssetsInsideRecommendedKitDao.Properties.DownloadState.eq(DownloadProgressStatus.CANCELING.getValue()),
                            DownloadedAssetsInsideRecommendedKitDao.Properties.DownloadState.eq(DownloadProgressStatus.INPROGRESS.getValue())).list();

            if (null != downloadedAssetsInsideRecommendedKits && !downloadedAssetsInsideRecommendedKits.isEmpty()) {
                for (DownloadedAssetsInsideRecommendedKit downloadedAssetsInsideRecommendedKit : downloadedAssetsInsideRecommendedKits) {
                    downloadedAssetsInsideRecommendedKit.setDownloadState(DownloadProgressStatus.ERROR.getValue());
                }
                downloadedAssetsInsideRecommendedKitDao.updateInTx(downloadedAssetsInsideRecommendedKits);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null list changes nothing, while an empty list deletes all recommended kits. Otherwise
     * each kit row is saved, its documents are upserted, and the ids are passed on to the helper's
     * deletion checks. For example, with kit A holding docs 1 and 2 and kit B holding doc 3: A is
     * checked with {1:A, 2:A}, B with {3:B}, then [A, B] goes to the kit-level check.
     */
    public void updateRecommendedKits(Context context, ArrayList<RecommendedKit> recommendedKits) {
        if (null == recommendedKits) {
            return;
        }


        SavoDAODatabaseHelper savoDAODatabaseHelper = SavoDAODatabaseHelper.getDAOSavoDatabase(context);
        RecommendedKitFacade recommendedKitFacade = new RecommendedKitFacade();
        // The empty-list branch deletes everything, so an empty list must not be passed when a
        // caller only means "no change".
        if (!recommendedKits.isEmpty()) {
            ArrayList<String> webassetKitUniqueKitIds = new ArrayList<>();
            HashMap<Integer, String> itemsAddedInsideKits = new HashMap<Integer, String>();
            for (RecommendedKit recommendedKit : recommendedKits) {

                savoDAODatabaseHelper.SaveOrUpdateAssetKitsTable(recommendedKit);
                webassetKitUniqueKitIds.add(recommendedKit.UniqueId);
                // Clearing the map per kit means each per-kit check sees only that kit's
                // documents. Documents sharing an Id collapse into one map entry.
                itemsAddedInsideKits.clear();

                for (Document document : recommendedKit.Assets) {
                    // The caller's Document objects are modified in place: the type is forced to
                    // DOCUMENT and the item is tied to its parent kit's id before it is saved.
                    document.AssetType = ThingType.DOCUMENT.name();
                    document.assetKitId = recommendedKit.UniqueId;
                    // The item write uses the application instance rather than the context
                    // argument.
                    recommendedKitFacade.addOrUpdateAssetInsideKit(SavoApplication.getInstance(), document);
                    itemsAddedInsideKits.put(document.Id, document.assetKitId);
                }

                savoDAODatabaseHelper.checkDeletionOfKitItemsAndUpdateKitItemsTable(itemsAddedInsideKits, recommendedKit.UniqueId);
            }

            // Runs only after every kit was saved, so the helper receives the complete list of kit
            // ids from this update.
            savoDAODatabaseHelper.checkDeletionsOfKitAndUpdateAssetKitsTable(SavoApplication.getInstance(), webassetKitUniqueKitIds);
        } else {
            savoDAODatabaseHelper.deleteAllRecommendedKits();
        }
    }

    /**
     * Runs getAllNonDownloadedRecommendedKits off the main thread, so the callback may receive
     * null when there are no recommended kits.
     */
    public void getAllNonDownloadedRecommendedKitsAsync(final Context context, final IDatabaseOperationCallback<ArrayList<RecommendedKit>> cb) {

        // The callback is held only through this wrapper and is invoked only when isObjectValid
        // reports true; otherwise the result is dropped.
        final SavoWeakReference<IDatabaseOperationCallback<ArrayList<RecommendedKit>>> ref = new SavoWeakReference<>(cb);

        AsyncTask<Void, Void, ArrayList<RecommendedKit>> recommendedKitsAsync = new AsyncTask<Void, Void, ArrayList<RecommendedKit>>() {

            @Override
            protected ArrayList<RecommendedKit> doInBackground(Void... voids) {
                return getAllNonDownloadedRecommendedKits(context);

            }

            @Override
            protected void onPostExecute(ArrayList<RecommendedKit> recommendedKits) {
                super.onPostExecute(recommendedKits);
                // onPostExecute runs on the main thread, so the callback can update UI directly.
                if (null != ref && ref.isObjectValid()) {
                    ref.get().onDbOperationComplete(recommendedKits);
                }
            }
        };
        // Runs on the shared sDbSerialExecutor rather than AsyncTask's default executor.
        recommendedKitsAsync.executeOnExecutor(sDbSerialExecutor);

    }

    /**
     * Despite its name, this delivers getRecommendedKitForPhone's result, with presentation kits
     * substituted, not getAllRecommendedKits.
     */
    public void getAllRecommendedKitsAsync(final Context context, final IDatabaseOperationCallback<ArrayList<RecommendedKit>> cb) {
        final SavoWeakReference<IDatabaseOperationCallback<ArrayList<RecommendedKit>>> ref = new SavoWeakReference<>(cb);

        AsyncTask<Void, Void, ArrayList<RecommendedKit>> recommendedKitsAsync = new AsyncTask<Void, Void, ArrayList<RecommendedKit>>() {

            @Override
            protected ArrayList<RecommendedKit> doInBackground(Void... voids) {
                return getRecommendedKitForPhone(context);

            }

            @Override
            protected void onPostExecute(ArrayList<RecommendedKit> recommendedAssetKits) {
                super.onPostExecute(recommendedAssetKits);
                if (null != ref && ref.isObjectValid()) {
                    ref.get().onDbOperationComplete(recommendedAssetKits);
                }
            }
        };
        recommendedKitsAsync.executeOnExecutor(sDbSerialExecutor);
    }

    /**
     * Writes document previews for the kits first, then saves the kits, and returns the same list
     * to the callback.
     */
    public void updateRecommendedKitsAsync(final Context context, final ArrayList<RecommendedKit> newKits, final IDatabaseOperationCallback<ArrayList<RecommendedKit>> cb) {
        final SavoWeakReference<IDatabaseOperationCallback<ArrayList<RecommendedKit>>> ref = new SavoWeakReference<>(cb);

        AsyncTask<ArrayList<RecommendedKit>, Void, ArrayList<RecommendedKit>> recommendedKitsAsync = new AsyncTask<ArrayList<RecommendedKit>, Void, ArrayList<RecommendedKit>>() {

            @Override
            protected ArrayList<RecommendedKit> doInBackground(ArrayList<RecommendedKit>... recommendedKits) {

                PreviewsStore previewsStore = new PreviewsStore();
                // Previews come from the captured newKits, while the database update uses the
                // executor parameter; the two are the same list because execution passes newKits.
                previewsStore.writePreviewsForDocumentsInsideKits(context, newKits);
                // A null newKits leaves the database unchanged, since updateRecommendedKits
                // returns early on null.
                updateRecommendedKits(context, recommendedKits[0]);
                return recommendedKits[0];

            }

            @Override
            protected void onPostExecute(ArrayList<RecommendedKit> recommendedKits) {
                super.onPostExecute(recommendedKits);
                if (null != ref && ref.isObjectValid()) {
                    ref.get().onDbOperationComplete(recommendedKits);
                }
            }
        };
        // newKits becomes recommendedKits[0] in doInBackground.
        recommendedKitsAsync.executeOnExecutor(sDbSerialExecutor, newKits);
    }
}
