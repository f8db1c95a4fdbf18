/*
 * Persists presentation kits in a local database and rebuilds them as model objects. It handles
 * both downloaded recommended kits and user-built local kits. A PresentationKits index table holds
 * one row per kit, with its id and a kit-type string, and every read starts there. From the index
 * row it follows either to the downloaded recommended-kit row and that kit's own asset rows, or to
 * the local-kit row and reference rows that point at downloaded or customized documents.
 * Compliance settings live in a separate table keyed by asset id and kit id, and previews are
 * attached only to completed downloads. Kit display order is kept by writing index rows in reverse
 * in commitOrderForPresentationKits and walking the query result back to front in
 * getPresentationKits.
 */
package com.galladex.android.apps.mobile.database.facade;

import android.content.Context;
import android.os.AsyncTask;

import com.galladex.android.apps.mobile.core.SavoWeakReference;
import com.galladex.android.apps.mobile.core.cache.DownloadProgressStatus;
import com.galladex.android.apps.mobile.core.previewstore.PreviewsStore;
import com.galladex.android.apps.mobile.database.dao.AssetComplianceSettingDao;
import com.galladex.android.apps.mobile.database.dao.DownloadedAssetsInsideRecommendedKitDao;
import com.galladex.android.apps.mobile.database.dao.DownloadedRecommendedKitDao;
import com.galladex.android.apps.mobile.database.dao.LocalPresentationKitAssetsDao;
import com.galladex.android.apps.mobile.database.dao.LocalPresentationKitsDao;
import com.galladex.android.apps.mobile.database.dao.PresentationKitsDao;
import com.galladex.android.apps.mobile.database.daomodel.AssetComplianceSetting;
import com.galladex.android.apps.mobile.database.daomodel.DownloadedAssetsInsideRecommendedKit;
import com.galladex.android.apps.mobile.database.daomodel.DownloadedRecommendedKit;
import com.galladex.android.apps.mobile.database.daomodel.LocalPresentationKitAssets;
import com.galladex.android.apps.mobile.database.daomodel.LocalPresentationKits;
import com.galladex.android.apps.mobile.database.daomodel.PresentationKits;
import com.galladex.android.apps.mobile.database.modelmapper.AssetComplianceSettingMapper;
import com.galladex.android.apps.mobile.database.modelmapper.CustomizedDocMapper;
import com.galladex.android.apps.mobile.database.modelmapper.DocumentMapper;
import com.galladex.android.apps.mobile.database.modelmapper.DownloadedAssetInsideKitMapper;
import com.galladex.android.apps.mobile.database.modelmapper.LocalPresentationKitsMapper;
import com.galladex.android.apps.mobile.database.modelmapper.RecommendedKitMapper;
import com.galladex.android.apps.mobile.model.AssetKit;
import com.galladex.android.apps.mobile.model.CustomizedDocument;
import com.galladex.android.apps.mobile.model.Document;
import com.galladex.android.apps.mobile.model.PresentationKit;
import com.galladex.android.apps.mobile.model.RecommendedKit;
import com.galladex.android.apps.mobile.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds no fields of its own; every method reaches its tables through getSessionDao(context), and
 * the async methods run their work on sDbSerialExecutor.
 */
public class PresentationKitFacade extends AbstractFacade {

    /**
     * Kit kinds whose names are stored as the type string of each index row; reads compare against
     * toString() or name(), which match for these constants, so renaming a constant would stop
     * existing rows from matching.
     */
    private enum PresKitType {
        RECOMMENDED_KIT, LOCAL_PRESENTATION_KIT;

        /**
         * Anything that is not a RecommendedKit, including null, is treated as a local kit.
         */
        static PresKitType getPresKitTypeForKit(AssetKit kit) {
            if (kit instanceof RecommendedKit) {
                return RECOMMENDED_KIT;
            }
            return LOCAL_PRESENTATION_KIT;
        }
    }

    /**
     * Kinds of document a local kit can reference; the name is stored on each reference row and
     * decides which mapper getAssetsInLocalKit uses for it.
     */
    private enum LocalKitAssetType {
        ASSET_TYPE_DOCUMENT, ASSET_TYPE_CUSTOMIZED_DOCUMENT;

        /**
         * Only CustomizedDocument instances map to the customized type; every other document, and
         * null, maps to the plain document type.
         */
        static LocalKitAssetType getLocalKitAssetTypeForDocument(Document document) {
            if (document instanceof CustomizedDocument) {
                return ASSET_TYPE_CUSTOMIZED_DOCUMENT;
            }
            return ASSET_TYPE_DOCUMENT;
        }
    }

    /**
     * Returns every kit in display order with its assets loaded: recommended kits as
     * RecommendedKit, all others as PresentationKit.
     */
    public ArrayList<AssetKit> getPresentationKits(Context context) {
        ArrayList<AssetKit> presentationKits = new ArrayList<>();
        List<PresentationKits> presentationKitsArrayList = getSessionDao(context).getPresentationKitsDao().queryBuilder().orderDesc().list();
        // The loop walks the query result from last to first, undoing the reversal applied when
        // commitOrderForPresentationKits wrote the rows: for rows C, B, A the returned list is A,
        // B, C.
        for (int i = presentationKitsArrayList.size(); i > 0; i--) {
            PresentationKits presKit = presentationKitsArrayList.get(i - 1);
            // Any type string other than the recommended name is read as a local kit.
            if (presKit.getPresentationKitType().equals(PresKitType.RECOMMENDED_KIT.toString())) {
                RecommendedKit recKit = RecommendedKitMapper.getRecommendedKitForDownloadedRecKit(presKit.getDownloadedRecommendedKit());
                // Recommended-kit assets are looked up by getId(), while local-kit assets below
                // use getUniqueId().
                recKit.Assets = getAssetsInKit(context, recKit.getId());
                presentationKits.add(recKit);
            } else {
                PresentationKit localKit = LocalPresentationKitsMapper.getPresentationKitFromLocalPresentationKits(presKit.getLocalPresentationKits());
                localKit.Assets = getAssetsInLocalKit(context, localKit.getUniqueId());
                // AssetCount is taken from the loaded list, so references whose documents could
                // not be resolved are not counted.
                localKit.AssetCount = localKit.Assets.size();
                presentationKits.add(localKit);
            }
        }
        return presentationKits;
    }

    /**
     * Loads only local kits with their assets and count, reversing the query result in the same
     * way getPresentationKits reads its list; a null or empty result gives an empty list.
     */
    public ArrayList<PresentationKit> getAllLocalPresentationKits(Context context) {
        ArrayList<PresentationKit> presentationKits = new ArrayList<>();
        List<PresentationKits> presentationKitsArrayList =
                getSessionDao(context).getPresentationKitsDao().queryBuilder().where(PresentationKitsDao.Properties.PresentationKitType.eq(PresKitType.LOCAL_PRESENTATION_KIT)).list();
        if (presentationKitsArrayList != null && presentationKitsArrayList.size() > 0) {
            Collections.reverse(presentationKitsArrayList);
            for (PresentationKits presKit : presentationKitsArrayList) {
                PresentationKit localKit = LocalPresentationKitsMapper.getPresentationKitFromLocalPresentationKits(presKit.getLocalPresentationKits());
                localKit.Assets = getAssetsInLocalKit(context, localKit.getUniqueId());
                localKit.AssetCount = localKit.Assets.size();
                presentationKits.add(localKit);
            }
        }

        return presentationKits;
    }

    /**
     * Returns null when no index row has this id, and uses only the first row when several match.
     * Unlike the other readers, this method does not set AssetCount on a local kit.
     */
    public AssetKit getPresentationKit(Context context, String presentationKitId) {
        AssetKit assetKit = null;
        List<PresentationKits> presKit = getSessionDao(context).getPresentationKitsDao().queryBuilder().where(PresentationKitsDao.Properties.PresKitId.eq(presentationKitId)).list();
        if (presKit != null && presKit.size() > 0) {
            PresentationKits presentationKit = presKit.get(0);
            if (presentationKit.getPresentationKitType().equals(PresKitType.RECOMMENDED_KIT.toString())) {
                assetKit = RecommendedKitMapper.getRecommendedKitForDownloadedRecKit(presentationKit.getDownloadedRecommendedKit());
                assetKit.Assets = getAssetsInKit(context, assetKit.getId());
            } else {
                assetKit = LocalPresentationKitsMapper.getPresentationKitFromLocalPresentationKits(presentationKit.getLocalPresentationKits());
                assetKit.Assets = getAssetsInLocalKit(context, assetKit.getUniqueId());
            }
        }
        return assetKit;
    }

    /**
     * Rewrites the index table so that getPresentationKits returns kits in the order of
     * orderedKits.
     */
    public void commitOrderForPresentationKits(Context context, ArrayList<AssetKit> orderedKits) {
        PresentationKitsDao kitsDao = getSessionDao(context).getPresentationKitsDao();
        ArrayList<AssetKit> orderedKitList = orderedKits;
        // Nothing is written unless the list holds exactly as many kits as the table has rows;
        // with four stored kits and three passed in, the call returns without change.
        if (orderedKitList != null && orderedKitList.size() == kitsDao.count()) {
            // Reversing mutates the caller's list. It is reversed back after the insert, so the
            // caller sees its original order unless deleteAll or the insert throws in between.
            Collections.reverse(orderedKitList);
            // Only index rows are cleared here. The downloaded recommended-kit and local-kit rows
            // stay, and are found again through the ids and type names written below.
            kitsDao.deleteAll();
            List<PresentationKits> kitsToSave = new ArrayList<>();
            for (AssetKit kit : orderedKitList) {
                List<PresentationKits> dbKits = kitsDao.queryBuilder().where(PresentationKitsDao.Properties.PresKitId.eq(kit.getUniqueId())).list();
                PresKitType kitType = PresKitType.getPresKitTypeForKit(kit);
                if (dbKits == null || dbKits.size() == 0) {
                    // New rows are only collected here, each with the kit's unique id and enum
                    // name, and are written together by the single transaction call below.
                    kitsToSave.add(new PresentationKits(kitType.name(), kit.getUniqueId()));
                }
            }
            kitsDao.insertOrReplaceInTx(kitsToSave);
            Collections.reverse(orderedKitList);
        }
    }

    /**
     * Ensures an index row exists for the kit, then inserts or updates the backing row for its
     * kind; for a local kit it also links assets that are not yet referenced.
     */
    public void addOrUpdatePresentationKit(Context context, AssetKit kit) {
        PresentationKitsDao kitsDao = getSessionDao(context).getPresentationKitsDao();
        List<PresentationKits> presentationKitsTemps = kitsDao.queryBuilder().where(PresentationKitsDao.Properties.PresKitId.eq(kit.getUniqueId())).list();
        PresentationKits toCommit = null;
        PresKitType kitType = PresKitType.getPresKitTypeForKit(kit);
        // The new index row is inserted before any backing data, so an exception later in this
        // method leaves an index row whose backing row may be missing.
        if (presentationKitsTemps.size() <= 0) {
            toCommit = new PresentationKits(kitType.toString(), kit.getUniqueId());
            kitsDao.insert(toCommit);
        } else {
            toCommit = presentationKitsTemps.get(0);
        }

        switch (kitType) {
            case RECOMMENDED_KIT: {
                DownloadedRecommendedKitDao downloadedRecKitDao =
                        getSessionDao(context).getDownloadedRecommendedKitDao();
                RecommendedKit recKit = (RecommendedKit) kit;
                // Matches on AssetKitUniqueId; the first match is overwritten through the mapper
                // and updated, otherwise a fresh row is filled and inserted.
                List<DownloadedRecommendedKit> dbRecKits = downloadedRecKitDao.queryBuilder().where(DownloadedRecommendedKitDao.Properties.AssetKitUniqueId.eq(recKit.getUniqueId())).list();
                if (dbRecKits.size() > 0) {
                    downloadedRecKitDao.update(RecommendedKitMapper.getDownloadedRecommendedAssetKit(dbRecKits.get(0), recKit));
                } else {
                    downloadedRecKitDao.insert(RecommendedKitMapper.getDownloadedRecommendedAssetKit(new DownloadedRecommendedKit(), recKit));
                }
            }
            break;
            case LOCAL_PRESENTATION_KIT: {
                LocalPresentationKitsDao localPresentationKitsDao =
                        getSessionDao(context).getLocalPresentationKitsDao();
                PresentationKit presKit = (PresentationKit) kit;
                List<LocalPresentationKits> dbLocalPresKits = localPresentationKitsDao.queryBuilder().where(LocalPresentationKitsDao.Properties.PresKitId.eq(kit.getUniqueId())).list();
                // The mapper fills the existing row when one is found, so insertOrReplace works on
                // that stored row rather than on a new object.
                LocalPresentationKits localPresKitToSave = LocalPresentationKitsMapper.getLocalPresentationKitsFromPresentationKits(dbLocalPresKits != null && dbLocalPresKits.size() > 0 ?
                        dbLocalPresKits.get(0) : new LocalPresentationKits(), presKit);
                localPresentationKitsDao.insertOrReplace(localPresKitToSave);

                // Assets are only ever added here: references for documents no longer in
                // kit.Assets stay in place, and a null or empty asset list skips this block.
                if (kit.Assets != null && kit.Assets.size() > 0) {
                    LocalPresentationKitAssetsDao assetsDao =
                            getSessionDao(context).getLocalPresentationKitAssetsDao();
                    List<LocalPresentationKitAssets> assetsToSave = new ArrayList<>();
                    for (Document doc : kit.Assets) {
                        // A reference is skipped when one already exists for this kit and document
                        // id, so repeated calls do not duplicate it.
                        List<LocalPresentationKitAssets> dbAssets = assetsDao.queryBuilder().where(LocalPresentationKitAssetsDao.Properties.PresKitId.eq(kit.getUniqueId())
                                , LocalPresentationKitAssetsDao.Properties.AssetIdInKit.eq(doc.getId())).list();
                        if (dbAssets == null || dbAssets.size() == 0) {
                            LocalPresentationKitAssets assetRef = new LocalPresentationKitAssets();
                            assetRef.setPresKitId(kit.getUniqueId());
                            assetRef.setAssetIdInKit(doc.getId());
                            // The stored type name later decides whether getAssetsInLocalKit
                            // resolves this reference as a customized document.
                            assetRef.setLocalKitAssetType(LocalKitAssetType.getLocalKitAssetTypeForDocument(doc).name());
                            assetsToSave.add(assetRef);
                        }
                    }
                    assetsDao.insertOrReplaceInTx(assetsToSave);
                }
            }
            break;
            default: {
            }
        }
    }

    /**
     * Deletes a kit together with its backing row and asset data, returning true only when a
     * backing recommended or local row existed and was removed.
     */
    public boolean deletePresentationKit(Context context, String presKitId) {
        boolean kitDeleted = false;
        PresentationKitsDao kitsDao = getSessionDao(context).getPresentationKitsDao();
        List<PresentationKits> kitsToDelete = kitsDao.queryBuilder().where(PresentationKitsDao.Properties.PresKitId.eq(presKitId)).list();
        if (kitsToDelete.size() > 0) {
            PresentationKits presKitToDelete = kitsToDelete.get(0);
            // For a recommended kit the assets are removed even when the backing row is already
            // gone, though the result then stays false.
            if (presKitToDelete.getPresentationKitType().equals(PresKitType.RECOMMENDED_KIT.toString())) {
                DownloadedRecommendedKit kit = presKitToDelete.getDownloadedRecommendedKit();
                if (kit != null) {
                    DownloadedRecommendedKitDao downloadedRecKitDao = getSessionDao(context).getDownloadedRecommendedKitDao();
                    downloadedRecKitDao.delete(kit);
                    kitDeleted = true;
                }
                ArrayList<Document> presKitAssets = getAssetsInKit(context, presKitId);
                if (presKitAssets != null && presKitAssets.size() > 0) {
                    for (Document doc : presKitAssets) {
                        // Each asset goes through deleteAssetFromKit, which also drops its
                        // compliance settings and its cached file.
                        deleteAssetFromKit(context, presKitId, doc.getId());
                    }
                }
            } else {
                LocalPresentationKits localPresKit = presKitToDelete.getLocalPresentationKits();
                if (localPresKit != null) {
                    LocalPresentationKitsDao localPresentationKitsDao = getSessionDao(context).getLocalPresentationKitsDao();
                    localPresentationKitsDao.delete(localPresKit);
                    kitDeleted = true;

                    // Reference rows are removed only when the local-kit row was found; the
                    // referenced documents themselves are not touched.
                    LocalPresentationKitAssetsDao localPresentationKitAssetsDao = getSessionDao(context).getLocalPresentationKitAssetsDao();
                    List<LocalPresentationKitAssets> assetsToDelete = localPresentationKitAssetsDao.queryBuilder().where(LocalPresentationKitAssetsDao.Properties.PresKitId.eq(presKitId)).list();
                    if (assetsToDelete != null && assetsToDelete.size() > 0) {
                        localPresentationKitAssetsDao.deleteInTx(assetsToDelete);
                    }
                }
            }
            // The index row is deleted whenever it was found, whatever happened to the backing
            // data.
            kitsDao.delete(presKitToDelete);
        }
        return kitDeleted;
    }

    /**
     * Returns null unless both an index row and a downloaded recommended-kit row exist for the id;
     * the index row is checked only for presence, not for its type.
     */
    public RecommendedKit getDownloadedRecommendedKit(Context context, String id) {
        RecommendedKit kit = null;
        PresentationKitsDao kitsDao = getSessionDao(context).getPresentationKitsDao();
        List<PresentationKits> presentationKitsTemps = kitsDao.queryBuilder().where(PresentationKitsDao.Properties.PresKitId.eq(id)).list();
        if (presentationKitsTemps.size() > 0) {
            DownloadedRecommendedKitDao downloadedRecKitDao = getSessionDao(context).getDownloadedRecommendedKitDao();
            List<DownloadedRecommendedKit> downloadedKits = downloadedRecKitDao.queryBuilder().where(DownloadedRecommendedKitDao.Properties.AssetKitUniqueId.eq(id)).list();
            if (downloadedKits.size() > 0) {
                kit = RecommendedKitMapper.getRecommendedKitForDownloadedRecKit(downloadedKits.get(0));
                kit.Assets = getAssetsInKit(context, kit.getId());
            }
        }
        return kit;
    }

    /**
     * Removes just the first index row with this id. The backing kit rows and assets remain, so
     * the kit drops out of getPresentationKits but its data is kept; returns false when no row
     * matched.
     */
    public boolean deletePresentationKitOnly(Context context, String uniqueId) {
        PresentationKitsDao kitsDao = getSessionDao(context).getPresentationKitsDao();
        List<PresentationKits> presKit = kitsDao.queryBuilder().where(PresentationKitsDao.Properties.PresKitId.eq(uniqueId)).list();
        boolean presentationKitDeleted = false;
        if (presKit.size() > 0) {
            PresentationKits presentationKit = presKit.get(0);
            kitsDao.delete(presentationKit);
            presentationKitDeleted = true;
        }
        return presentationKitDeleted;
    }

    /**
     * Builds the documents stored for a recommended kit, attaching compliance settings and, for
     * completed downloads, previews.
     */
    public ArrayList<Document> getAssetsInKit(Context context, String presKitId) {

        ArrayList<Document> assetsInKit = new ArrayList<>();
        try {
            List<DownloadedAssetsInsideRecommendedKit> assets = getSessionDao(context).getDownloadedAssetsInsideRecommendedKitDao().queryBuilder()
                    .where(DownloadedAssetsInsideRecommendedKitDao.Properties.AssetKitUniqueId.eq(presKitId + "")).list();
            for (DownloadedAssetsInsideRecommendedKit asset : assets) {
                Document kitAsset = DownloadedAssetInsideKitMapper.getDocumentFromDownloadedAssetInsideKit(asset);
                // The compliance lookup uses the assetKitId the mapper set on the document, not
                // the presKitId argument.
                AssetComplianceSetting complianceSetting =
                        getDocumentComplianceSetting(kitAsset, PresKitType.RECOMMENDED_KIT, context);

                if (complianceSetting != null) {
                    kitAsset.ComplianceSettings = AssetComplianceSettingMapper.getComplianceSetting(complianceSetting);
                }

                // Previews are read only for documents whose download has completed; any other
                // document keeps whatever Previews the mapper left.
                if (kitAsset.getDownloadStatus() == DownloadProgressStatus.COMPLETED) {
                    PreviewsStore previewsStore = new PreviewsStore();
                    kitAsset.Previews = previewsStore.readPreviewsForDownloadedDocument(kitAsset);
                }

                assetsInKit.add(kitAsset);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return assetsInKit;

    }

    /**
     * Removes a recommended kit's rows for one asset, along with that asset's compliance settings
     * for this kit and its cached file.
     */
    public boolean deleteAssetFromKit(Context context, String presKitId, String assetId) {
        boolean assetDeleted = false;
        try {
            DownloadedAssetsInsideRecommendedKitDao downloadedAssetsInsideRecommendedKitDao = getSessionDao(context).getDownloadedAssetsInsideRecommendedKitDao();
            List<DownloadedAssetsInsideRecommendedKit> assets = downloadedAssetsInsideRecommendedKitDao.queryBuilder().
                    where(DownloadedAssetsInsideRecommendedKitDao.Properties.AssetKitUniqueId.eq(presKitId), DownloadedAssetsInsideRecommendedKitDao.Properties.AssetId.eq(assetId)).list();

            AssetComplianceSettingDao complianceSettingDao = getSessionDao(context).getAssetComplianceSettingDao();
            // Reported only once every matching asset has been removed without error
            boolean anyDeleted = false;
            for (DownloadedAssetsInsideRecommendedKit asset : assets) {

                downloadedAssetsInsideRecommendedKitDao.delete(asset);
                String cachedFilePath = asset.getCachedFileLocation();

                // This compliance query runs again for every matching row but depends only on
                // assetId and presKitId, so after the first pass it finds nothing left to delete.
                List<AssetComplianceSetting> assetComplianceSettings = complianceSettingDao.queryBuilder().where(AssetComplianceSettingDao.Properties.AssetId.eq(assetId),
                        AssetComplianceSettingDao.Properties.AssetKitId.eq(presKitId)).list();
                complianceSettingDao.deleteInTx(assetComplianceSettings);

                if (cachedFilePath != null) {
                    // The cached file or folder is removed recursively after its database rows, so
                    // an exception here leaves the file in place while the rows are already gone,
                    // and the method returns false.
                    FileUtil.deleteFileRecursive(new File(cachedFilePath));
                }
                anyDeleted = true;
            }
            assetDeleted = anyDeleted;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return assetDeleted;
    }

    /**
     * Removes several assets from a recommended kit in bulk: cached files first, then compliance
     * settings, then asset rows.
     */
    public boolean deleteAssetsFromKit(Context context, String presKitId, ArrayList<Document> documents) {
        boolean assetsDeleted = false;
        try {
            DownloadedAssetsInsideRecommendedKitDao downloadedAssetsInsideRecommendedKitDao = getSessionDao(context).getDownloadedAssetsInsideRecommendedKitDao();
            AssetComplianceSettingDao complianceSettingDao = getSessionDao(context).getAssetComplianceSettingDao();

            //Deleting Cached Files
            List<String> assetIdsToDelete = new ArrayList<>();
            boolean anyDeleted = false;
            // File paths come from the passed documents rather than from stored rows. The result
            // becomes true as soon as the list holds any document, even if no stored row matches,
            // and a null list throws inside the try and returns false.
            for (Document doc : documents) {
                assetIdsToDelete.add(doc.getId());
                String cachedFilePath = doc.getCachedFileLocation();
                if (cachedFilePath != null) {
                    FileUtil.deleteFileRecursive(new File(cachedFilePath));
                }
                anyDeleted = true;
            }

            // A single IN query per table covers all collected ids, restricted to this kit.
            List<AssetComplianceSetting> assetComplianceSettings = complianceSettingDao.queryBuilder().where(AssetComplianceSettingDao.Properties.AssetId.in(assetIdsToDelete),
                    AssetComplianceSettingDao.Properties.AssetKitId.eq(presKitId)).list();
            complianceSettingDao.deleteInTx(assetComplianceSettings);

            List<DownloadedAssetsInsideRecommendedKit> assets = downloadedAssetsInsideRecommendedKitDao.queryBuilder().
                    where(DownloadedAssetsInsideRecommendedKitDao.Properties.AssetKitUniqueId.eq(presKitId), DownloadedAssetsInsideRecommendedKitDao.Properties.AssetId.in(assetIdsToDelete)).list();
            if (assets != null && assets.size() > 0) {
                downloadedAssetsInsideRecommendedKitDao.deleteInTx(assets);
            }
            assetsDeleted = anyDeleted;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return assetsDeleted;
    }

    /**
     * Upserts one document's asset row and its compliance setting. The owning kit comes from the
     * document itself, through the mapper and assetKitId, not from an argument.
     */
    public void addOrUpdateAssetInsideKit(Context context, Document doc) {
        DownloadedAssetsInsideRecommendedKitDao downloadedAssetsInsideRecommendedKitDao = getSessionDao(context).getDownloadedAssetsInsideRecommendedKitDao();
        AssetComplianceSettingDao complianceSettingDao = getSessionDao(context).getAssetComplianceSettingDao();

        DownloadedAssetsInsideRecommendedKit kitAsset = DownloadedAssetInsideKitMapper.getDownloadedAssetInsideKitForDocument(doc);
        downloadedAssetsInsideRecommendedKitDao.insertOrReplace(kitAsset);

        AssetComplianceSetting complianceSetting =
                getDocumentComplianceSetting(doc, PresKitType.RECOMMENDED_KIT, context);
        // An existing setting for this asset and kit is reused so that insertOrReplace updates it;
        // otherwise a new one is filled in.
        AssetComplianceSetting complianceSettingToUpdate = complianceSetting == null ? new AssetComplianceSetting() : complianceSetting;

        complianceSettingToUpdate = AssetComplianceSettingMapper.getAssetComplianceSetting(complianceSettingToUpdate, doc);
        complianceSettingDao.insertOrReplace(complianceSettingToUpdate);

    }


    /**
     * Saves documents one at a time, each with its own writes, so an exception part way through
     * leaves the earlier documents saved; null or empty input does nothing.
     */
    public void addOrUpdateAssetsInsideKit(Context context, ArrayList<Document> assets) {
        if (assets != null && assets.size() > 0) {
            for (Document doc : assets) {
                addOrUpdateAssetInsideKit(context, doc);
            }
        }
    }

    /**
     * Returns the first stored asset matching both ids, with compliance settings and previews
     * attached as in getAssetsInKit, or null when none matches; exceptions here are not caught.
     */
    public Document getAssetInsideKit(Context context, String kitId, String docId) {
        Document document = null;
        List<DownloadedAssetsInsideRecommendedKit> kitAssets =
                getSessionDao(context).getDownloadedAssetsInsideRecommendedKitDao().queryBuilder().
                        where(DownloadedAssetsInsideRecommendedKitDao.Properties.AssetId.eq(docId), DownloadedAssetsInsideRecommendedKitDao.Properties.AssetKitUniqueId.eq(kitId)).list();
        if (kitAssets.size() > 0) {
            DownloadedAssetsInsideRecommendedKit kitAsset = kitAssets.get(0);
            document = DownloadedAssetInsideKitMapper.getDocumentFromDownloadedAssetInsideKit(kitAsset);
            AssetComplianceSetting complianceSetting =
                    getDocumentComplianceSetting(document, PresKitType.RECOMMENDED_KIT, context);
            if (complianceSetting != null) {
                document.ComplianceSettings = AssetComplianceSettingMapper.getComplianceSetting(complianceSetting);
            }

            if (document.getDownloadStatus() == DownloadProgressStatus.COMPLETED) {
                PreviewsStore previewsStore = new PreviewsStore();
                document.Previews = previewsStore.readPreviewsForDownloadedDocument(document);
            }
        }
        return document;
    }

    /**
     * Deletes the index rows of recommended kits whose download ended in ERROR or CANCELED.
     */
    public void deleteAllErroredDownloadedRecommendedKits(Context context) {
        try {
            PresentationKitsDao kitsDao = getSessionDao(context).getPresentationKitsDao();
            List<PresentationKits> presKitsToDelete = kitsDao.queryBuilder()
                    .where(PresentationKitsDao.Properties.PresentationKitType.eq(PresKitType.RECOMMENDED_KIT.toString())).list();
            if (presKitsToDelete != null && !presKitsToDelete.isEmpty()) {
                List<PresentationKits> itemsToRemove = new ArrayList<>();
                for (PresentationKits kit : presKitsToDelete) {
                    DownloadedRecommendedKit recKit = kit.getDownloadedRecommendedKit();
                    // Rows with no backing kit, or with any other state, go into the keep list;
                    // only the remaining failed rows are deleted.
                    if (recKit == null
                            || (recKit.getDownloadState().intValue() != DownloadProgressStatus.ERROR.getValue()
                            && recKit.getDownloadState().intValue() != DownloadProgressStatus.CANCELED.getValue())) {
                        itemsToRemove.add(kit);
                    }
                }
                presKitsToDelete.removeAll(itemsToRemove);
                // Only index rows are deleted; the downloaded kit rows and their assets stay in
                // their tables. A null download state throws inside the loop, which is caught
                // below, and nothing is deleted.
                kitsDao.deleteInTx(presKitsToDelete);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops every stored recommended kit that is no longer in the list from RecommendedKitFacade;
     * the match uses contains, and so RecommendedKit equality.
     */
    public void updatePresentationKits(Context context) {
        PresentationKitFacade presentationKitFacade = new PresentationKitFacade();
        ArrayList<AssetKit> presentationKits = getPresentationKits(context);
        ArrayList<RecommendedKit> recommendedKits = new RecommendedKitFacade().getAllRecommendedKits(context);

        for (AssetKit kit : presentationKits) {
            if (kit instanceof RecommendedKit && !recommendedKits.contains(kit)) {
                // deletePresentationKit also removes the backing row, the assets, their compliance
                // settings and their cached files.
                presentationKitFacade.deletePresentationKit(context, kit.getUniqueId());
            }
        }
    }

    /**
     * Queues the load on sDbSerialExecutor and hands the result to the listener in onPostExecute,
     * which AsyncTask runs on the main thread.
     */
    public void getPresentationKitsAsync(final Context context, IDatabaseOperationCallback<ArrayList<AssetKit>> listener) {

        // The listener is wrapped in SavoWeakReference and called only when isObjectValid returns
        // true, so a listener that is no longer valid receives no call.
        final SavoWeakReference<IDatabaseOperationCallback<ArrayList<AssetKit>>> ref = new SavoWeakReference<>(listener);

        new AsyncTask<Void, Void, ArrayList<AssetKit>>() {
            @Override
            protected ArrayList<AssetKit> doInBackground(Void... voids) {
                return getPresentationKits(context);
            }

            @Override
            protected void onPostExecute(ArrayList<AssetKit> result) {
                super.onPostExecute(result);
                if (ref != null && ref.isObjectValid()) {
                    ref.get().onDbOperationComplete(result);
                }
            }
        }.executeOnExecutor(sDbSerialExecutor);
    }

    public void updatePresentationKitsAsync(final Context context, IDatabaseOperationCallback<ArrayList<AssetKit>> listener) {

        final SavoWeakReference<IDatabaseOperationCallback<ArrayList<AssetKit>>> ref = new SavoWeakReference<>(listener);

        new AsyncTask<Void, Void, ArrayList<AssetKit>>() {
            @Override
            protected ArrayList<AssetKit> doInBackground(Void... voids) {
                // Pruning and reloading run in the same background task, so the listener receives
                // the list after stale recommended kits have been removed.
                updatePresentationKits(context);
                return getPresentationKits(context);
            }

            @Override
            protected void onPostExecute(ArrayList<AssetKit> result) {
                super.onPostExecute(result);
                if (ref != null && ref.isObjectValid()) {
                    ref.get().onDbOperationComplete(result);
                }
            }
        }.executeOnExecutor(sDbSerialExecutor);
    }

    /**
     * Resolves a local kit's reference rows into documents; a reference whose target row is
     * missing, or whose mapper returns null, is left out.
     */
    public ArrayList<Document> getAssetsInLocalKit(Context context, String presKitId) {
        ArrayList<Document> documents = new ArrayList<>();
        List<LocalPresentationKitAssets> assetRefs = getSessionDao(context).getLocalPresentationKitAssetsDao().queryBuilder()
                .where(LocalPresentationKitAssetsDao.Properties.PresKitId.eq(presKitId)).list();
        if (assetRefs != null && assetRefs.size() > 0) {
            for (LocalPresentationKitAssets assetRef : assetRefs) {
                Document document = null;
                // Customized documents are mapped directly, without compliance settings or
                // previews.
                if (assetRef.getLocalKitAssetType().equalsIgnoreCase(LocalKitAssetType.ASSET_TYPE_CUSTOMIZED_DOCUMENT.name())) {
                    document = CustomizedDocMapper.getCustomizedDoc(assetRef.getDownloadedCustDocuments());
                } else {
                    if (assetRef != null && assetRef.getDownloadedAssets() != null) {
                        document = DocumentMapper.getDoument(assetRef.getDownloadedAssets());
                        if (document != null) {
                            AssetComplianceSetting complianceSetting =
                                    getDocumentComplianceSetting(document, PresKitType.LOCAL_PRESENTATION_KIT, context);
                            if (complianceSetting != null) {
                                document.ComplianceSettings = AssetComplianceSettingMapper.getComplianceSetting(complianceSetting);
                            }

                            if (document.getDownloadStatus() == DownloadProgressStatus.COMPLETED) {
                                PreviewsStore previewsStore = new PreviewsStore();
                                document.Previews = previewsStore.readPreviewsForDownloadedDocument(document);
                            }
                        }
                    }
                }

                if (document != null) {
                    documents.add(document);
                }
            }
        }

        return documents;
    }

    /**
     * Removes only the first reference matching both kit and asset; any duplicates and the
     * document itself stay, and the method returns false when nothing matched.
     */
    public boolean deleteAssetFromLocalPresentationKit(Context context, String presentationKitId, String assetId) {
        LocalPresentationKitAssetsDao assetsDao = getSessionDao(context).getLocalPresentationKitAssetsDao();
        List<LocalPresentationKitAssets> assetRefs = assetsDao.queryBuilder()
                .where(LocalPresentationKitAssetsDao.Properties.PresKitId.eq(presentationKitId), LocalPresentationKitAssetsDao.Properties.AssetIdInKit.eq(assetId)).list();
        boolean success = false;
        if (assetRefs != null && assetRefs.size() > 0) {
            assetsDao.delete(assetRefs.get(0));
            success = true;
        }
        return success;
    }

    /**
     * Deletes each matching reference with its own delete call rather than one transaction,
     * returning true if at least one was found.
     */
    public boolean deleteAssetsFromLocalPresentationKit(Context context, String presentationKitId, List<String> assetIds) {
        LocalPresentationKitAssetsDao assetsDao = getSessionDao(context).getLocalPresentationKitAssetsDao();
        List<LocalPresentationKitAssets> assetRefs = assetsDao.queryBuilder()
                .where(LocalPresentationKitAssetsDao.Properties.PresKitId.eq(presentationKitId), LocalPresentationKitAssetsDao.Properties.AssetIdInKit.in(assetIds)).list();
        boolean success = false;
        if (assetRefs != null && assetRefs.size() > 0) {
            for (LocalPresentationKitAssets kitAsset : assetRefs) {
                assetsDao.delete(kitAsset);
                success = true;
            }
        }
        return success;
    }

    /**
     * Unlinks the asset from every local kit that references it; the document and the kit rows are
     * left untouched.
     */
    public boolean deleteAssetFromAllLocalPresentationKits(Context context, String assetId) {
        LocalPresentationKitAssetsDao assetsDao = getSessionDao(context).getLocalPresentationKitAssetsDao();
        List<LocalPresentationKitAssets> assetRefs = assetsDao.queryBuilder()
                .where(LocalPresentationKitAssetsDao.Properties.AssetIdInKit.eq(assetId)).list();
        boolean success = false;
        if (assetRefs != null && assetRefs.size() > 0) {
            for (LocalPresentationKitAssets kitAsset : assetRefs) {
                assetsDao.delete(kitAsset);
                success = true;
            }
        }
        return success;
    }

    /**
     * Rewrites a local kit's reference rows so they follow the order of kit.Assets.
     */
    public void reorderAssetsInLocalPresentationKit(Context context, PresentationKit kit) {
        // A null kit, or one with fewer than two assets, needs no reordering and is skipped.
        if (kit != null && kit.Assets != null && kit.Assets.size() > 1) {
            LocalPresentationKitAssetsDao assetsDao = getSessionDao(context).getLocalPresentationKitAssetsDao();
            List<LocalPresentationKitAssets> existingAssets = assetsDao.queryBuilder().where(LocalPresentationKitAssetsDao.Properties.PresKitId.eq(kit.getUniqueId())).list();
            // The rewrite happens only when the stored reference count equals the list size; with
            // three stored references and two passed in, nothing changes.
            if (existingAssets != null && existingAssets.size() == kit.Assets.size()) {
                // All references are deleted first and then re-added in list order by one
                // transaction below; unlike commitOrderForPresentationKits, no reversal is
                // applied.
                assetsDao.deleteInTx(existingAssets);
                List<LocalPresentationKitAssets> assetsToSave = new ArrayList<>();
                for (Document doc : kit.Assets) {
                    List<LocalPresentationKitAssets> dbAssets = assetsDao.queryBuilder().where(LocalPresentationKitAssetsDao.Properties.PresKitId.eq(kit.getUniqueId())
                            , LocalPresentationKitAssetsDao.Properties.AssetIdInKit.eq(doc.getId())).list();
                    if (dbAssets == null || dbAssets.size() == 0) {
                        LocalPresentationKitAssets assetRef = new LocalPresentationKitAssets();
                        assetRef.setPresKitId(kit.getUniqueId());
                        assetRef.setAssetIdInKit(doc.getId());
                        assetRef.setLocalKitAssetType(LocalKitAssetType.getLocalKitAssetTypeForDocument(doc).name());
                        assetsToSave.add(assetRef);
                    }
                }
                assetsDao.insertOrReplaceInTx(assetsToSave);
            }
        }
    }

    /**
     * Looks up a document's compliance setting, returning the first match or null.
     */
    private AssetComplianceSetting getDocumentComplianceSetting(Document document, PresKitType kitType, Context context) {
        List<AssetComplianceSetting> complianceSettings;
        // Recommended-kit assets are matched on the document's assetKitId, local-kit assets on a
        // null kit id.
        if (kitType == PresKitType.RECOMMENDED_KIT) {
            complianceSettings = getSessionDao(context).getAssetComplianceSettingDao().queryBuilder()
                    .where(AssetComplianceSettingDao.Properties.AssetId.eq(document.getId()), AssetComplianceSettingDao.Properties.AssetKitId.eq(document.assetKitId)).list();
        } else {
            complianceSettings = getSessionDao(context).getAssetComplianceSettingDao().queryBuilder()
                    .where(AssetComplianceSettingDao.Properties.AssetId.eq(document.getId()), AssetComplianceSettingDao.Properties.AssetKitId.isNull()).list();
        }

        AssetComplianceSetting complianceSetting = null;
        if (complianceSettings != null && complianceSettings.size() > 0) {
            complianceSetting = complianceSettings.get(0);
        }
        return complianceSetting;
    }
}
