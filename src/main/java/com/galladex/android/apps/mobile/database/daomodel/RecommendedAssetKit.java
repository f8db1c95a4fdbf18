/*
 * Holds one server-listed recommended kit as a greenDAO entity, along with the date the user last
 * opened it. Unlike DownloadedRecommendedKit it keeps no DaoSession and has no asset list
 * accessor, so its assets are read elsewhere by assetKitUniqueId. After the DAO layer calls
 * __setDaoSession, delete removes the kit's own row; before that, or after a null session, delete
 * throws DaoException.
 */
package com.galladex.android.apps.mobile.database.daomodel;

import com.galladex.android.apps.mobile.database.dao.DaoSession;
import com.galladex.android.apps.mobile.database.dao.RecommendedAssetKitDao;

import de.greenrobot.dao.DaoException;

/**
 * A recommended kit as listed by the server, whether or not it was downloaded, keyed by the
 * kit's unique id. Its assets are the AssetsInsideRecommededKit rows with that id.
 */
public class RecommendedAssetKit {

    /**
     * Row key and the value that asset rows are matched on; changing it does not move those rows.
     */
    private String assetKitUniqueId;
    /** Numeric server id of the kit, kept beside the unique id key. */
    private Integer assetKitId;
    private String name;
    private String description;
    private Integer assetCount;
    private java.util.Date createdDate;
    private java.util.Date modifiedDate;
    /** When the user last opened the kit. */
    private java.util.Date visitedDate;
    /**
     * Boxed, so null means unset and is distinct from false; unboxing it without a null check
     * throws.
     */
    private Boolean isPublished;
    /** Used for active entity operations. */
    private transient RecommendedAssetKitDao myDao;

    /**
     * Leaves every field null, myDao included, so delete throws until a session is attached.
     */
    public RecommendedAssetKit() {
    }

    /**
     * Parameters follow column order; the three Dates can be swapped without a compile error.
     */
    public RecommendedAssetKit(String assetKitUniqueId, Integer assetKitId, String name, String description, Integer assetCount, java.util.Date createdDate, java.util.Date modifiedDate, java.util.Date visitedDate, Boolean isPublished) {
        // Copies the nine column values only; myDao stays null until __setDaoSession runs, so a
        // kit built here cannot delete itself yet.
        this.assetKitUniqueId = assetKitUniqueId;
        this.assetKitId = assetKitId;
        this.name = name;
        this.description = description;
        this.assetCount = assetCount;
        this.createdDate = createdDate;
        this.modifiedDate = modifiedDate;
        this.visitedDate = visitedDate;
        this.isPublished = isPublished;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // The kit has no relations, so only its own DAO is kept from the session; a null session
        // makes delete() throw until one is attached again.
        myDao = daoSession != null ? daoSession.getRecommendedAssetKitDao() : null;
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

    public java.util.Date getVisitedDate() {
        return visitedDate;
    }

    public void setVisitedDate(java.util.Date visitedDate) {
        this.visitedDate = visitedDate;
    }

    public Boolean getIsPublished() {
        return isPublished;
    }

    public void setIsPublished(Boolean isPublished) {
        this.isPublished = isPublished;
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // The check comes first so that a detached kit fails with a DaoException naming the cause
        // rather than a NullPointerException.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Only the kit row is removed; its asset rows and any DownloadedRecommendedKit row with
        // the same id are not touched here.
        myDao.delete(this);
    }

}
