/*
 * Maps AssetsInsideRecommededKit entities to rows of one SQLite table through greenDAO's
 * AbstractDao. createTable and dropTable manage the schema; bindValues writes an entity into a
 * prepared statement, and the two readEntity methods rebuild one from a cursor. All of them share
 * one column order: Properties ordinal n is cursor column offset + n and statement parameter n +
 * 1. Dates are stored as epoch milliseconds and the Boolean as 0 or 1, and a null field
 * round-trips as SQL NULL. A column change must touch Properties, the CREATE statement, bindValues
 * and both readEntity methods together.
 */
package com.galladex.android.apps.mobile.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.galladex.android.apps.mobile.database.daomodel.AssetsInsideRecommededKit;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "ASSETS_INSIDE_RECOMMENDED_KIT".
*/
public class AssetsInsideRecommededKitDao extends AbstractDao<AssetsInsideRecommededKit, Long> {

    /**
     * Spelled out by hand: the entity class name drops an "n" ("Recommeded"), but the table
     * keeps the correct spelling, which the queries and DaoMasterTest use.
     */
    public static final String TABLENAME = "ASSETS_INSIDE_RECOMMENDED_KIT";

    /**
     * Properties of entity AssetsInsideRecommededKit.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Row key assigned by SQLite on insert; getAssetsInKit orders by it, so rows come back
         * in the order they were last written.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        /**
         * Together with AssetId it forms the unique index created in createTable, so one kit holds
         * a given asset only once.
         */
        public final static Property AssetKitUniqueId = new Property(1, String.class, "assetKitUniqueId", false, "ASSET_KIT_UNIQUE_ID");
        public final static Property AssetId = new Property(2, String.class, "assetId", false, "ASSET_ID");
        public final static Property Owner = new Property(3, String.class, "owner", false, "OWNER");
        public final static Property UrlToView = new Property(4, String.class, "urlToView", false, "URL_TO_VIEW");
        /**
         * Stored as INTEGER milliseconds from Date.getTime(), so a query comparing this column has
         * to use the same unit.
         */
        public final static Property CreatedDate = new Property(5, java.util.Date.class, "createdDate", false, "CREATED_DATE");
        public final static Property ModifiedDate = new Property(6, java.util.Date.class, "modifiedDate", false, "MODIFIED_DATE");
        public final static Property Title = new Property(7, String.class, "title", false, "TITLE");
        public final static Property UrlToDownload = new Property(8, String.class, "urlToDownload", false, "URL_TO_DOWNLOAD");
        public final static Property DocumentType = new Property(9, String.class, "documentType", false, "DOCUMENT_TYPE");
        public final static Property AssetType = new Property(10, String.class, "assetType", false, "ASSET_TYPE");
        /**
         * Read back with getInt, so the stored value has to fit in 32 bits to round-trip.
         */
        public final static Property FileSize = new Property(11, Integer.class, "fileSize", false, "FILE_SIZE");
        /**
         * Stored as 1 or 0, or NULL when unset.
         */
        public final static Property IsFlaggedAsset = new Property(12, Boolean.class, "isFlaggedAsset", false, "IS_FLAGGED_ASSET");
    }


    public AssetsInsideRecommededKitDao(DaoConfig config) {
        super(config);
    }
    
    public AssetsInsideRecommededKitDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists both the table and its index are created only when absent, so the call
        // can be repeated on an existing schema without an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "INTEGER PRIMARY KEY" makes ID an alias of SQLite's rowid, so a row inserted with a NULL
        // id gets the next row id assigned by SQLite.
        db.execSQL("CREATE TABLE " + constraint + "'ASSETS_INSIDE_RECOMMENDED_KIT' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'ASSET_KIT_UNIQUE_ID' TEXT," + // 1: assetKitUniqueId
                "'ASSET_ID' TEXT," + // 2: assetId
                "'OWNER' TEXT," + // 3: owner
                "'URL_TO_VIEW' TEXT," + // 4: urlToView
                "'CREATED_DATE' INTEGER," + // 5: createdDate
                "'MODIFIED_DATE' INTEGER," + // 6: modifiedDate
                "'TITLE' TEXT," + // 7: title
                "'URL_TO_DOWNLOAD' TEXT," + // 8: urlToDownload
                "'DOCUMENT_TYPE' TEXT," + // 9: documentType
                "'ASSET_TYPE' TEXT," + // 10: assetType
                "'FILE_SIZE' INTEGER," + // 11: fileSize
                "'IS_FLAGGED_ASSET' INTEGER);"); // 12: isFlaggedAsset
        // Add Indexes
        // One row per asset per kit: insertOrReplace of an entity without an id replaces the
        // row for the same kit and asset instead of adding a duplicate.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_ASSETS_INSIDE_RECOMMENDED_KIT_ASSET_KIT_UNIQUE_ID_ASSET_ID ON ASSETS_INSIDE_RECOMMENDED_KIT" +
                " (ASSET_KIT_UNIQUE_ID,ASSET_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // SQLite drops the table's indexes along with it. Without ifExists, a missing table makes
        // execSQL throw an SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ASSETS_INSIDE_RECOMMENDED_KIT'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, AssetsInsideRecommededKit entity) {
        // Clearing first means a null field skipped below is written as SQL NULL rather than
        // a value left from the previous entity bound to this reused statement.
        stmt.clearBindings();
 
        // Statement parameters are 1-based, so each index is the property ordinal plus one. A new
        // entity with a null id leaves parameter 1 at NULL, and SQLite then picks the key.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String assetKitUniqueId = entity.getAssetKitUniqueId();
        if (assetKitUniqueId != null) {
            stmt.bindString(2, assetKitUniqueId);
        }
 
        String assetId = entity.getAssetId();
        if (assetId != null) {
            stmt.bindString(3, assetId);
        }
 
        String owner = entity.getOwner();
        if (owner != null) {
            stmt.bindString(4, owner);
        }
 
        String urlToView = entity.getUrlToView();
        if (urlToView != null) {
            stmt.bindString(5, urlToView);
        }
 
        java.util.Date createdDate = entity.getCreatedDate();
        if (createdDate != null) {
            // Bound as getTime(), so the new Date(long) in readEntity gives back an equal Date.
            stmt.bindLong(6, createdDate.getTime());
        }
 
        java.util.Date modifiedDate = entity.getModifiedDate();
        if (modifiedDate != null) {
            stmt.bindLong(7, modifiedDate.getTime());
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(8, title);
        }
 
        String urlToDownload = entity.getUrlToDownload();
        if (urlToDownload != null) {
            stmt.bindString(9, urlToDownload);
        }
 
        String documentType = entity.getDocumentType();
        if (documentType != null) {
            stmt.bindString(10, documentType);
        }
 
        String assetType = entity.getAssetType();
        if (assetType != null) {
            stmt.bindString(11, assetType);
        }
 
        Integer fileSize = entity.getFileSize();
        if (fileSize != null) {
            // The Integer is widened to long for bindLong; readEntity narrows it again with
            // getInt.
            stmt.bindLong(12, fileSize);
        }
 
        Boolean isFlaggedAsset = entity.getIsFlaggedAsset();
        if (isFlaggedAsset != null) {
            // true is written as 1 and false as 0.
            stmt.bindLong(13, isFlaggedAsset ? 1L: 0L);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the id column at the given offset, for when the key is needed without
        // building an entity.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public AssetsInsideRecommededKit readEntity(Cursor cursor, int offset) {
        // The constructor arguments must follow the column order. offset is the cursor column
        // where this entity's columns begin, so the same code can read a row whose columns start
        // after other columns.
        AssetsInsideRecommededKit entity = new AssetsInsideRecommededKit( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // assetKitUniqueId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // assetId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // owner
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // urlToView
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // createdDate
            cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)), // modifiedDate
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // title
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // urlToDownload
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // documentType
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // assetType
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // fileSize
            cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0 // isFlaggedAsset
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, AssetsInsideRecommededKit entity, int offset) {
        // Every field is overwritten, including with null when its column is NULL, so no value
        // from the instance's earlier state survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAssetKitUniqueId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAssetId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setOwner(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUrlToView(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCreatedDate(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setModifiedDate(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
        entity.setTitle(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setUrlToDownload(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setDocumentType(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setAssetType(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setFileSize(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        // Any nonzero stored value reads as true, and NULL reads as null.
        entity.setIsFlaggedAsset(cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0);
     }
    
    @Override
    protected Long updateKeyAfterInsert(AssetsInsideRecommededKit entity, long rowId) {
        // The generated row id is written back to the entity, so a later update or delete of
        // the same object targets the new row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(AssetsInsideRecommededKit entity) {
        // A null entity gives a null key and does not throw.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
