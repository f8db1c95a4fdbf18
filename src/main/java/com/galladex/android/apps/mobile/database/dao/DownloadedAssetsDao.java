/*
 * Maps DownloadedAssets objects to rows of one SQLite table keyed by a text asset id, for
 * greenDAO's AbstractDao base to use in its generic insert, load, update and query methods.
 * createTable and dropTable manage the table, and bindValues writes an entity's fourteen fields
 * into a prepared statement. The readEntity overloads turn a cursor row back into an entity,
 * either a new one or an existing one. All of these must use the same column order, which is the
 * order of the Properties ordinals.
 */
package com.galladex.android.apps.mobile.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.galladex.android.apps.mobile.database.daomodel.DownloadedAssets;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "DOWNLOADED_ASSETS".
*/
public class DownloadedAssetsDao extends AbstractDao<DownloadedAssets, String> {

    /**
     * The table name is also written literally inside createTable and dropTable, so a rename must
     * change all three.
     */
    public static final String TABLENAME = "DOWNLOADED_ASSETS";

    /**
     * Properties of entity DownloadedAssets.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's position: it equals the bind index minus one and the
         * cursor offset used in readEntity. For example, Owner has ordinal 1, is bound at index 2
         * and is read at offset + 1. Only AssetId is marked as the primary key.
         */
        public final static Property AssetId = new Property(0, String.class, "assetId", true, "ASSET_ID");
        public final static Property Owner = new Property(1, String.class, "owner", false, "OWNER");
        public final static Property UrlToView = new Property(2, String.class, "urlToView", false, "URL_TO_VIEW");
        public final static Property CreatedDate = new Property(3, java.util.Date.class, "createdDate", false, "CREATED_DATE");
        public final static Property ModifiedDate = new Property(4, java.util.Date.class, "modifiedDate", false, "MODIFIED_DATE");
        public final static Property Title = new Property(5, String.class, "title", false, "TITLE");
        public final static Property UrlToDownload = new Property(6, String.class, "urlToDownload", false, "URL_TO_DOWNLOAD");
        public final static Property DocumentType = new Property(7, String.class, "documentType", false, "DOCUMENT_TYPE");
        public final static Property AssetType = new Property(8, String.class, "assetType", false, "ASSET_TYPE");
        public final static Property FileSize = new Property(9, Integer.class, "fileSize", false, "FILE_SIZE");
        public final static Property IsFlaggedAsset = new Property(10, Boolean.class, "isFlaggedAsset", false, "IS_FLAGGED_ASSET");
        public final static Property DownloadState = new Property(11, Integer.class, "downloadState", false, "DOWNLOAD_STATE");
        public final static Property CachedFileLocation = new Property(12, String.class, "cachedFileLocation", false, "CACHED_FILE_LOCATION");
        public final static Property AssetUpdateStatus = new Property(13, Integer.class, "assetUpdateStatus", false, "ASSET_UPDATE_STATUS");
    }


    /**
     * Builds the DAO with no session attached; DaoSession uses the two-argument constructor
     * instead.
     */
    public DownloadedAssetsDao(DaoConfig config) {
        super(config);
    }
    
    public DownloadedAssetsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'DOWNLOADED_ASSETS' (" +
                "'ASSET_ID' TEXT PRIMARY KEY NOT NULL ," + // 0: assetId
                "'OWNER' TEXT," + // 1: owner
                "'URL_TO_VIEW' TEXT," + // 2: urlToView
                "'CREATED_DATE' INTEGER," + // 3: createdDate
                "'MODIFIED_DATE' INTEGER," + // 4: modifiedDate
                "'TITLE' TEXT," + // 5: title
                "'URL_TO_DOWNLOAD' TEXT," + // 6: urlToDownload
                "'DOCUMENT_TYPE' TEXT," + // 7: documentType
                "'ASSET_TYPE' TEXT," + // 8: assetType
                "'FILE_SIZE' INTEGER," + // 9: fileSize
                "'IS_FLAGGED_ASSET' INTEGER," + // 10: isFlaggedAsset
                "'DOWNLOAD_STATE' INTEGER," + // 11: downloadState
                "'CACHED_FILE_LOCATION' TEXT," + // 12: cachedFileLocation
                "'ASSET_UPDATE_STATUS' INTEGER);"); // 13: assetUpdateStatus
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw an
        // SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DOWNLOADED_ASSETS'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DownloadedAssets entity) {
        // Clearing first matters because the statement is reused. A null field below is simply not
        // bound; without the clear it would keep the value bound for the previous entity instead
        // of being written as NULL.
        stmt.clearBindings();
 
        // assetId is bound without a null check, so an entity with a null id cannot be stored,
        // because Android's bindString rejects null with IllegalArgumentException. Bind indexes
        // are one-based, one more than the property ordinal.
        stmt.bindString(1, entity.getAssetId());
 
        String owner = entity.getOwner();
        if (owner != null) {
            stmt.bindString(2, owner);
        }
 
        String urlToView = entity.getUrlToView();
        if (urlToView != null) {
            stmt.bindString(3, urlToView);
        }
 
        java.util.Date createdDate = entity.getCreatedDate();
        if (createdDate != null) {
            // Dates are stored as milliseconds since the epoch; for example, new Date(1500) is
            // written as 1500 and read back as an equal Date.
            stmt.bindLong(4, createdDate.getTime());
        }
 
        java.util.Date modifiedDate = entity.getModifiedDate();
        if (modifiedDate != null) {
            stmt.bindLong(5, modifiedDate.getTime());
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(6, title);
        }
 
        String urlToDownload = entity.getUrlToDownload();
        if (urlToDownload != null) {
            stmt.bindString(7, urlToDownload);
        }
 
        String documentType = entity.getDocumentType();
        if (documentType != null) {
            stmt.bindString(8, documentType);
        }
 
        String assetType = entity.getAssetType();
        if (assetType != null) {
            stmt.bindString(9, assetType);
        }
 
        Integer fileSize = entity.getFileSize();
        if (fileSize != null) {
            stmt.bindLong(10, fileSize);
        }
 
        Boolean isFlaggedAsset = entity.getIsFlaggedAsset();
        if (isFlaggedAsset != null) {
            // Booleans are stored as 1 or 0, and readEntity treats any non-zero stored value as
            // true.
            stmt.bindLong(11, isFlaggedAsset ? 1l: 0l);
        }
 
        Integer downloadState = entity.getDownloadState();
        if (downloadState != null) {
            stmt.bindLong(12, downloadState);
        }
 
        String cachedFileLocation = entity.getCachedFileLocation();
        if (cachedFileLocation != null) {
            stmt.bindString(13, cachedFileLocation);
        }
 
        Integer assetUpdateStatus = entity.getAssetUpdateStatus();
        if (assetUpdateStatus != null) {
            stmt.bindLong(14, assetUpdateStatus);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's block, read as text. The offset lets the
        // same reader work when the entity's columns start part-way through a wider cursor row;
        // with offset 3 the key comes from column 3.
        return cursor.getString(offset + 0);
    }    

    @Override
    public DownloadedAssets readEntity(Cursor cursor, int offset) {
        // Each nullable column is checked with isNull first, since getInt or getLong would turn a
        // NULL into 0 and lose the difference between missing and zero. assetId is read without
        // the check because its column is NOT NULL.
        DownloadedAssets entity = new DownloadedAssets(
            cursor.getString(offset + 0), // assetId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // owner
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // urlToView
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // createdDate
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // modifiedDate
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // title
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // urlToDownload
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // documentType
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // assetType
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // fileSize
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0, // isFlaggedAsset
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // downloadState
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // cachedFileLocation
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13) // assetUpdateStatus
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DownloadedAssets entity, int offset) {
        // Same column mapping as the overload above, but it writes into an existing instance so
        // the base class can refresh an object in place; both overloads must change together.
        entity.setAssetId(cursor.getString(offset + 0));
        entity.setOwner(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUrlToView(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreatedDate(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setModifiedDate(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setTitle(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUrlToDownload(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDocumentType(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setAssetType(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setFileSize(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setIsFlaggedAsset(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setDownloadState(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setCachedFileLocation(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setAssetUpdateStatus(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
     }
    
    @Override
    protected String updateKeyAfterInsert(DownloadedAssets entity, long rowId) {
        // The primary key is the asset id text, not SQLite's rowid, so the rowId from the insert
        // is ignored and the entity's own id is returned unchanged.
        return entity.getAssetId();
    }
    
    @Override
    public String getKey(DownloadedAssets entity) {
        // Returns null for a null entity rather than throwing.
        if(entity != null) {
            return entity.getAssetId();
        } else {
            return null;
        }
    }

    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class write into existing entity objects, as the
        // three-argument readEntity does, rather than treating them as read-only.
        return true;
    }
    
}
