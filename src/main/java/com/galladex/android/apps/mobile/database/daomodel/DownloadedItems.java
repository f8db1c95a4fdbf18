/*
 * Holds one row describing a downloaded item, made of a type string and downloadedItemId. The same
 * downloadedItemId is the lookup key for three lazily loaded to-one relations: DownloadedAssets,
 * DownloadedRecommendedKit and DownloadedCustDocuments. Each relation getter loads its target
 * through the DaoSession and caches it with the key it was loaded for. It reloads once
 * downloadedItemId has changed since that load. Each relation setter writes the target's own id
 * back into downloadedItemId, so setting one relation changes the key the other two resolve
 * against. A non-null session must be attached with __setDaoSession before a relation load or a
 * delete, update or refresh, or those throw DaoException.
 */
package com.galladex.android.apps.mobile.database.daomodel;

import com.galladex.android.apps.mobile.database.dao.DaoSession;
import com.galladex.android.apps.mobile.database.dao.DownloadedAssetsDao;
import com.galladex.android.apps.mobile.database.dao.DownloadedCustDocumentsDao;
import com.galladex.android.apps.mobile.database.dao.DownloadedItemsDao;
import com.galladex.android.apps.mobile.database.dao.DownloadedRecommendedKitDao;

import de.greenrobot.dao.DaoException;

public class DownloadedItems {

    private String assetItemType;
    /**
     * Shared key for all three relations below. Changing it, directly or through any relation
     * setter, makes every cached relation whose resolved key differs reload on its next access.
     */
    private String downloadedItemId;
    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient DownloadedItemsDao myDao;

    /**
     * Cached result of the last DownloadedAssets load; it may be null when no row matched the key.
     */
    private DownloadedAssets downloadedAssets;
    /**
     * Key value the cached DownloadedAssets was loaded for. Null means nothing has been loaded
     * yet, and a mismatch with downloadedItemId triggers a reload.
     */
    private String downloadedAssets__resolvedKey;

    /**
     * This pair and the DownloadedCustDocuments pair below follow the same rule as
     * downloadedAssets and its resolved key, all keyed by downloadedItemId.
     */
    private DownloadedRecommendedKit downloadedRecommendedKit;
    private String downloadedRecommendedKit__resolvedKey;

    private DownloadedCustDocuments downloadedCustDocuments;
    private String downloadedCustDocuments__resolvedKey;


    public DownloadedItems() {
    }

    public DownloadedItems(String downloadedItemId) {
        this.downloadedItemId = downloadedItemId;
    }

    public DownloadedItems(String assetItemType, String downloadedItemId) {
        this.assetItemType = assetItemType;
        this.downloadedItemId = downloadedItemId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, which detaches the entity, so delete, update and
        // refresh then throw.
        myDao = daoSession != null ? daoSession.getDownloadedItemsDao() : null;
    }

    public String getAssetItemType() {
        return assetItemType;
    }

    public void setAssetItemType(String assetItemType) {
        this.assetItemType = assetItemType;
    }

    public String getDownloadedItemId() {
        return downloadedItemId;
    }

    public void setDownloadedItemId(String downloadedItemId) {
        this.downloadedItemId = downloadedItemId;
    }

    /** To-one relationship, resolved on first access. */
    public DownloadedAssets getDownloadedAssets() {
        // The key is read once, so the comparison, the load and the recorded key all use the same
        // value. Example: after a load for "A1", setDownloadedItemId("B2") makes the check below
        // see "A1" differ from "B2" and load B2. A second call with "B2" returns the cache without
        // touching the DAO.
        String __key = this.downloadedItemId;
        // A load that finds no row still records its key, so the null result is returned from
        // cache until the key changes. A null key leaves the resolved key null, so each call goes
        // to the DAO again.
        if (downloadedAssets__resolvedKey == null || !downloadedAssets__resolvedKey.equals(__key)) {
            // A detached entity throws only when a load is needed; an already cached relation is
            // still returned.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DownloadedAssetsDao targetDao = daoSession.getDownloadedAssetsDao();
            // The load runs outside the lock, which covers just the two assignments so they are
            // written together. Two threads may both load for the same key, and the later write
            // wins.
            DownloadedAssets downloadedAssetsNew = targetDao.load(__key);
            synchronized (this) {
                downloadedAssets = downloadedAssetsNew;
            	downloadedAssets__resolvedKey = __key;
            }
        }
        return downloadedAssets;
    }

    public void setDownloadedAssets(DownloadedAssets downloadedAssets) {
        // Rejecting null leaves downloadedItemId and all cached relations unchanged.
        if (downloadedAssets == null) {
            throw new DaoException("To-one property 'downloadedItemId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.downloadedAssets = downloadedAssets;
            // Overwrites the shared key with the asset's id. getDownloadedRecommendedKit and
            // getDownloadedCustDocuments then reload against it if it differs from what they
            // cached.
            downloadedItemId = downloadedAssets.getAssetId();
            // Recording the key as resolved makes the next getDownloadedAssets return this object
            // without a DAO load.
            downloadedAssets__resolvedKey = downloadedItemId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public DownloadedRecommendedKit getDownloadedRecommendedKit() {
        String __key = this.downloadedItemId;
        if (downloadedRecommendedKit__resolvedKey == null || !downloadedRecommendedKit__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DownloadedRecommendedKitDao targetDao = daoSession.getDownloadedRecommendedKitDao();
            DownloadedRecommendedKit downloadedRecommendedKitNew = targetDao.load(__key);
            synchronized (this) {
                downloadedRecommendedKit = downloadedRecommendedKitNew;
            	downloadedRecommendedKit__resolvedKey = __key;
            }
        }
        return downloadedRecommendedKit;
    }

    public void setDownloadedRecommendedKit(DownloadedRecommendedKit downloadedRecommendedKit) {
        if (downloadedRecommendedKit == null) {
            throw new DaoException("To-one property 'downloadedItemId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.downloadedRecommendedKit = downloadedRecommendedKit;
            // The shared key here comes from the kit's getAssetKitUniqueId, not from an asset id.
            downloadedItemId = downloadedRecommendedKit.getAssetKitUniqueId();
            downloadedRecommendedKit__resolvedKey = downloadedItemId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public DownloadedCustDocuments getDownloadedCustDocuments() {
        String __key = this.downloadedItemId;
        if (downloadedCustDocuments__resolvedKey == null || !downloadedCustDocuments__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DownloadedCustDocumentsDao targetDao = daoSession.getDownloadedCustDocumentsDao();
            DownloadedCustDocuments downloadedCustDocumentsNew = targetDao.load(__key);
            synchronized (this) {
                downloadedCustDocuments = downloadedCustDocumentsNew;
            	downloadedCustDocuments__resolvedKey = __key;
            }
        }
        return downloadedCustDocuments;
    }

    public void setDownloadedCustDocuments(DownloadedCustDocuments downloadedCustDocuments) {
        if (downloadedCustDocuments == null) {
            throw new DaoException("To-one property 'downloadedItemId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.downloadedCustDocuments = downloadedCustDocuments;
            // Same key source as setDownloadedAssets, so either setter changes which row the other
            // relations load.
            downloadedItemId = downloadedCustDocuments.getAssetId();
            downloadedCustDocuments__resolvedKey = downloadedItemId;
        }
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is set only by __setDaoSession with a non-null session.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

}
