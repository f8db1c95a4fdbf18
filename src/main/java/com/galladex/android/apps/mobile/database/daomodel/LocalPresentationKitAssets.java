/*
 * Holds one asset entry of a presentation kit: an id, assetIdInKit, presKitId and a type string.
 * assetIdInKit is the shared lookup key for two lazily loaded to-one relations, DownloadedAssets
 * and DownloadedCustDocuments. Each getter loads through the DaoSession and caches the result with
 * the key it used. Each setter writes the target's getAssetId back into assetIdInKit. presKitId
 * and LocalKitAssetType take no part in the relations. A non-null session must be attached with
 * __setDaoSession before a relation load or a delete, update or refresh.
 */
package com.galladex.android.apps.mobile.database.daomodel;

import com.galladex.android.apps.mobile.database.dao.DaoSession;
import com.galladex.android.apps.mobile.database.dao.DownloadedAssetsDao;
import com.galladex.android.apps.mobile.database.dao.DownloadedCustDocumentsDao;
import com.galladex.android.apps.mobile.database.dao.LocalPresentationKitAssetsDao;

import de.greenrobot.dao.DaoException;

public class LocalPresentationKitAssets {

    private Long id;
    /** Not-null value. */
    private String assetIdInKit;
    private String presKitId;
    private String LocalKitAssetType;
    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient LocalPresentationKitAssetsDao myDao;

    /**
     * Cached asset and the assetIdInKit value it was loaded for; a null resolved key means it has
     * not been loaded yet.
     */
    private DownloadedAssets downloadedAssets;
    private String downloadedAssets__resolvedKey;

    /**
     * Same caching rule as the asset pair, also keyed by assetIdInKit.
     */
    private DownloadedCustDocuments downloadedCustDocuments;
    private String downloadedCustDocuments__resolvedKey;

    public LocalPresentationKitAssets() {
    }

    public LocalPresentationKitAssets(Long id) {
        this.id = id;
    }

    public LocalPresentationKitAssets(Long id, String assetIdInKit, String presKitId, String LocalKitAssetType) {
        this.id = id;
        this.assetIdInKit = assetIdInKit;
        this.presKitId = presKitId;
        this.LocalKitAssetType = LocalKitAssetType;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity: myDao becomes null and the active operations below
        // throw.
        myDao = daoSession != null ? daoSession.getLocalPresentationKitAssetsDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /** Not-null value. */
    public String getAssetIdInKit() {
        return assetIdInKit;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setAssetIdInKit(String assetIdInKit) {
        this.assetIdInKit = assetIdInKit;
    }

    public String getPresKitId() {
        return presKitId;
    }

    public void setPresKitId(String presKitId) {
        this.presKitId = presKitId;
    }

    public String getLocalKitAssetType() {
        return LocalKitAssetType;
    }

    public void setLocalKitAssetType(String LocalKitAssetType) {
        this.LocalKitAssetType = LocalKitAssetType;
    }

    /** To-one relationship, resolved on first access. */
    public DownloadedAssets getDownloadedAssets() {
        // A change to assetIdInKit, whether direct or through either relation setter, makes the
        // stored resolved key differ and forces a reload here. Example: with a cache for "K7",
        // setting assetIdInKit to "K9" makes this call load K9 and record "K9".
        String __key = this.assetIdInKit;
        // A missing row is cached as null under its key. A null key leaves the resolved key null,
        // so every call reloads.
        if (downloadedAssets__resolvedKey == null || !downloadedAssets__resolvedKey.equals(__key)) {
            // This throws only when a load is actually needed.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DownloadedAssetsDao targetDao = daoSession.getDownloadedAssetsDao();
            // The load runs outside the lock; only storing the object and its key together is
            // synchronized.
            DownloadedAssets downloadedAssetsNew = targetDao.load(__key);
            synchronized (this) {
                downloadedAssets = downloadedAssetsNew;
            	downloadedAssets__resolvedKey = __key;
            }
        }
        return downloadedAssets;
    }

    public void setDownloadedAssets(DownloadedAssets downloadedAssets) {
        if (downloadedAssets == null) {
            throw new DaoException("To-one property 'assetIdInKit' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.downloadedAssets = downloadedAssets;
            // This also changes the key that getDownloadedCustDocuments resolves against.
            assetIdInKit = downloadedAssets.getAssetId();
            // Recording the key avoids a DAO load on the next getDownloadedAssets.
            downloadedAssets__resolvedKey = assetIdInKit;
        }
    }

    /** To-one relationship, resolved on first access. */
    public DownloadedCustDocuments getDownloadedCustDocuments() {
        String __key = this.assetIdInKit;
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
            throw new DaoException("To-one property 'assetIdInKit' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.downloadedCustDocuments = downloadedCustDocuments;
            // Uses the same getAssetId source as setDownloadedAssets, so after either setter both
            // relations resolve against the same id value.
            assetIdInKit = downloadedCustDocuments.getAssetId();
            downloadedCustDocuments__resolvedKey = assetIdInKit;
        }
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is non-null only after __setDaoSession with a non-null session.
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
