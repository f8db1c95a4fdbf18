/*
 * Holds one downloaded recommended kit as a greenDAO entity: its server fields, its download state
 * and where its file is cached. Once the DAO layer passes a DaoSession to __setDaoSession, the kit
 * can load its asset rows, matched on assetKitUniqueId, and delete its own row through its DAO.
 * The asset list is queried on the first get and then kept in memory, so rows added or removed
 * later are not seen until resetDownloadedAssetsInsideRecommendedKitList is called. Both the list
 * get and delete throw DaoException while no session is attached.
 */
package com.galladex.android.apps.mobile.database.daomodel;

import com.galladex.android.apps.mobile.database.dao.DaoSession;
import com.galladex.android.apps.mobile.database.dao.DownloadedAssetsInsideRecommendedKitDao;
import com.galladex.android.apps.mobile.database.dao.DownloadedRecommendedKitDao;

import de.greenrobot.dao.DaoException;

import java.util.List;

/**
 * A recommended kit the user downloaded, keyed by the kit's unique id. Its assets are the
 * DownloadedAssetsInsideRecommendedKit rows with the same assetKitUniqueId.
 */
public class DownloadedRecommendedKit {

    /**
     * Row key and the value the asset query matches on. The query reads the current value, so
     * changing it after the list was loaded leaves the old kit's assets cached until a reset.
     */
    private String assetKitUniqueId;
    /** Numeric server id of the kit, kept beside the unique id key. */
    private Integer assetKitId;
    private String name;
    private String description;
    private Integer assetCount;
    private java.util.Date createdDate;
    private java.util.Date modifiedDate;
    private java.util.Date updatedDate;
    private Boolean isPublished;
    /** DownloadProgressStatus value, or null when unset; it is not checked here. */
    private Integer downloadState;
    /**
     * Stored as given; nothing in this class checks that the location exists or agrees with
     * downloadState.
     */
    private String cachedFileLocation;
    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient DownloadedRecommendedKitDao myDao;

    /**
     * Null until first read, and again after a reset; the next get then queries the child rows.
     */
    private List<DownloadedAssetsInsideRecommendedKit> downloadedAssetsInsideRecommendedKitList;

    /**
     * Leaves every field null, the session and DAO included, so the entity stays detached until
     * __setDaoSession runs.
     */
    public DownloadedRecommendedKit() {
    }

    /**
     * Parameters follow column order; the three Dates, and name and description, can be
     * swapped without a compile error.
     */
    public DownloadedRecommendedKit(String assetKitUniqueId, Integer assetKitId, String name, String description, Integer assetCount, java.util.Date createdDate, java.util.Date modifiedDate, java.util.Date updatedDate, Boolean isPublished, Integer downloadState, String cachedFileLocation) {
        // Copies the eleven column values only; no session is attached, so the asset list and
        // delete both throw until __setDaoSession is called.
        this.assetKitUniqueId = assetKitUniqueId;
        this.assetKitId = assetKitId;
        this.name = name;
        this.description = description;
        this.assetCount = assetCount;
        this.createdDate = createdDate;
        this.modifiedDate = modifiedDate;
        this.updatedDate = updatedDate;
        this.isPublished = isPublished;
        this.downloadState = downloadState;
        this.cachedFileLocation = cachedFileLocation;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Kept for the asset relation; swapping the session does not drop a list that is already
        // loaded, which stays until reset.
        this.daoSession = daoSession;
        // A null session also clears myDao, so delete() throws until a session is attached again.
        myDao = daoSession != null ? daoSession.getDownloadedRecommendedKitDao() : null;
    }

    public String getAssetKitUniqueId() {
        return assetKitUniqueId;
    }

    public void setAssetKitUniqueId(String assetKitUniqueId) {
        this.assetKitUniqueId = assetKitUniqueId;
    }

    public Integer getAssetKitId() {
        return assetKitId;
    }

    public void setAssetKitId(Integer assetKitId) {
        this.assetKitId = assetKitId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getAssetCount() {
        return assetCount;
    }

    public void setAssetCount(Integer assetCount) {
        this.assetCount = assetCount;
    }

    public java.util.Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(java.util.Date createdDate) {
        this.createdDate = createdDate;
    }

    public java.util.Date getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(java.util.Date modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public java.util.Date getUpdatedDate() {
        return updatedDate;
    }

    public void setUpdatedDate(java.util.Date updatedDate) {
        this.updatedDate = updatedDate;
    }

    public Boolean getIsPublished() {
        return isPublished;
    }

    public void setIsPublished(Boolean isPublished) {
        this.isPublished = isPublished;
    }

    public Integer getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(Integer downloadState) {
        this.downloadState = downloadState;
    }

    public String getCachedFileLocation() {
        return cachedFileLocation;
    }

    public void setCachedFileLocation(String cachedFileLocation) {
        this.cachedFileLocation = cachedFileLocation;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<DownloadedAssetsInsideRecommendedKit> getDownloadedAssetsInsideRecommendedKitList() {
        // A loaded list is returned without locking or querying; only a null field leads to the
        // database.
        if (downloadedAssetsInsideRecommendedKitList == null) {
            // Checked only when the list is not yet loaded, so a detached kit still returns a list
            // it loaded earlier.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DownloadedAssetsInsideRecommendedKitDao targetDao = daoSession.getDownloadedAssetsInsideRecommendedKitDao();
            // The children are the rows whose assetKitUniqueId equals this kit's key. A query
            // result is never null, so a kit without assets gets an empty list.
            List<DownloadedAssetsInsideRecommendedKit> downloadedAssetsInsideRecommendedKitListNew = targetDao._queryDownloadedRecommendedKit_DownloadedAssetsInsideRecommendedKitList(assetKitUniqueId);
            // The query above runs outside the lock, so two first calls at once may both query;
            // the lock only guards the store.
            synchronized (this) {
                // If another thread resolved the list meanwhile, its list is kept.
                if(downloadedAssetsInsideRecommendedKitList == null) {
                    downloadedAssetsInsideRecommendedKitList = downloadedAssetsInsideRecommendedKitListNew;
                }
            }
        }
        return downloadedAssetsInsideRecommendedKitList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetDownloadedAssetsInsideRecommendedKitList() {
        // Only the cached reference is dropped; the rows and any list already handed out are left
        // as they are.
        downloadedAssetsInsideRecommendedKitList = null;
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is set only by __setDaoSession, so objects built by either constructor fail here
        // until they are attached.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Only the kit row is deleted; its asset rows stay until deleted through their own DAO.
        myDao.delete(this);
    }

}
