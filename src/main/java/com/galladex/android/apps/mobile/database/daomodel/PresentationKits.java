/*
 * Holds one presentation kit as presKitId and a type string. presKitId is the shared key for two
 * lazily loaded to-one relations, DownloadedRecommendedKit and LocalPresentationKits. Each getter
 * loads its target through the DaoSession on first use or after presKitId changes, caching the
 * object with the key it was loaded for. Each setter copies the target's id into presKitId, so
 * setting one relation retargets the other. The session must be attached with __setDaoSession
 * before any load or any delete, update or refresh.
 */
package com.galladex.android.apps.mobile.database.daomodel;

import com.galladex.android.apps.mobile.database.dao.DaoSession;
import com.galladex.android.apps.mobile.database.dao.DownloadedRecommendedKitDao;
import com.galladex.android.apps.mobile.database.dao.LocalPresentationKitsDao;
import com.galladex.android.apps.mobile.database.dao.PresentationKitsDao;

import de.greenrobot.dao.DaoException;

public class PresentationKits {

    private String presKitId;
    private String PresentationKitType;
    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient PresentationKitsDao myDao;

    /**
     * Cached kit and the presKitId value it was loaded for; a null resolved key means it has not
     * been loaded yet.
     */
    private DownloadedRecommendedKit downloadedRecommendedKit;
    private String downloadedRecommendedKit__resolvedKey;

    /**
     * Same caching rule for the LocalPresentationKits relation, also keyed by presKitId.
     */
    private LocalPresentationKits localPresentationKits;
    private String localPresentationKits__resolvedKey;

    public PresentationKits() {
    }

    public PresentationKits(String presKitId) {
        this.presKitId = presKitId;
    }

    /**
     * The type comes first and the id second.
     */
    public PresentationKits(String PresentationKitType, String presKitId) {
        this.PresentationKitType = PresentationKitType;
        this.presKitId = presKitId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session clears myDao too, detaching the entity for delete, update and refresh.
        myDao = daoSession != null ? daoSession.getPresentationKitsDao() : null;
    }

    public String getPresentationKitType() {
        return PresentationKitType;
    }

    public void setPresentationKitType(String PresentationKitType) {
        this.PresentationKitType = PresentationKitType;
    }

    public String getPresKitId() {
        return presKitId;
    }

    public void setPresKitId(String presKitId) {
        this.presKitId = presKitId;
    }

    /** To-one relationship, resolved on first access. */
    public DownloadedRecommendedKit getDownloadedRecommendedKit() {
        // Example: the first call with presKitId "P1" loads the kit and records "P1". Later calls
        // with "P1" return the cache. After setPresKitId("P2"), the next call loads P2.
        String __key = this.presKitId;
        // A missing row is cached as null under its key. A null presKitId never matches, so each
        // call reloads.
        if (downloadedRecommendedKit__resolvedKey == null || !downloadedRecommendedKit__resolvedKey.equals(__key)) {
            // This is reached only when a load is needed, so a cached relation is still returned
            // on a detached entity.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DownloadedRecommendedKitDao targetDao = daoSession.getDownloadedRecommendedKitDao();
            // The load happens outside the lock; only the paired assignment of object and key is
            // synchronized.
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
            throw new DaoException("To-one property 'presKitId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.downloadedRecommendedKit = downloadedRecommendedKit;
            // The kit's getAssetKitUniqueId becomes presKitId, so getLocalPresentationKits reloads
            // next time if this value differs from what it cached.
            presKitId = downloadedRecommendedKit.getAssetKitUniqueId();
            // Recording the key lets the next getDownloadedRecommendedKit return this object
            // without a DAO load.
            downloadedRecommendedKit__resolvedKey = presKitId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public LocalPresentationKits getLocalPresentationKits() {
        String __key = this.presKitId;
        if (localPresentationKits__resolvedKey == null || !localPresentationKits__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            LocalPresentationKitsDao targetDao = daoSession.getLocalPresentationKitsDao();
            LocalPresentationKits localPresentationKitsNew = targetDao.load(__key);
            synchronized (this) {
                localPresentationKits = localPresentationKitsNew;
            	localPresentationKits__resolvedKey = __key;
            }
        }
        return localPresentationKits;
    }

    public void setLocalPresentationKits(LocalPresentationKits localPresentationKits) {
        if (localPresentationKits == null) {
            throw new DaoException("To-one property 'presKitId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.localPresentationKits = localPresentationKits;
            // Takes getPresKitId from the local kit, which changes the key the recommended-kit
            // relation resolves against.
            presKitId = localPresentationKits.getPresKitId();
            localPresentationKits__resolvedKey = presKitId;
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
