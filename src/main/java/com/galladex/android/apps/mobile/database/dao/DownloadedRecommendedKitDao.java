/*
 * Stores DownloadedRecommendedKit entities in an eleven-column table keyed by the text
 * ASSET_KIT_UNIQUE_ID, through greenDAO's AbstractDao. Writes go through bindValues, which turns
 * each non-null field into an SQLite value: Integers as INTEGER, Dates as epoch milliseconds,
 * Booleans as 1 or 0, Strings as TEXT. The two readEntity overloads undo each conversion, and a
 * null field is stored as NULL and comes back as null. Each kit loaded or inserted is given the
 * session held by this DAO, and the Properties ordinals, CREATE TABLE column order, bind indexes
 * and cursor offsets must stay aligned.
 */
package com.galladex.android.apps.mobile.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.galladex.android.apps.mobile.database.daomodel.DownloadedRecommendedKit;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "DOWNLOADED_RECOMMENDED_KIT".
*/
public class DownloadedRecommendedKitDao extends AbstractDao<DownloadedRecommendedKit, String> {

    /**
     * Matches the quoted table name written out in createTable and dropTable; renaming needs all
     * three changed together.
     */
    public static final String TABLENAME = "DOWNLOADED_RECOMMENDED_KIT";

    /**
     * Properties of entity DownloadedRecommendedKit.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The only key column and a caller-chosen string, so two kits with the same value cannot
         * both be stored; updateKeyAfterInsert and getKey both return it.
         */
        public final static Property AssetKitUniqueId = new Property(0, String.class, "assetKitUniqueId", true, "ASSET_KIT_UNIQUE_ID");
        /**
         * Stored apart from the key and nullable; nothing in the schema makes it unique.
         */
        public final static Property AssetKitId = new Property(1, Integer.class, "assetKitId", false, "ASSET_KIT_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Description = new Property(3, String.class, "description", false, "DESCRIPTION");
        public final static Property AssetCount = new Property(4, Integer.class, "assetCount", false, "ASSET_COUNT");
        /**
         * The three date properties are INTEGER columns holding Date.getTime() milliseconds: a
         * Date 1500 ms after the epoch is written as 1500 and read back as new Date(1500).
         */
        public final static Property CreatedDate = new Property(5, java.util.Date.class, "createdDate", false, "CREATED_DATE");
        public final static Property ModifiedDate = new Property(6, java.util.Date.class, "modifiedDate", false, "MODIFIED_DATE");
        public final static Property UpdatedDate = new Property(7, java.util.Date.class, "updatedDate", false, "UPDATED_DATE");
        /**
         * Written as 1 or 0; on reading, any non-zero value becomes true, not only 1.
         */
        public final static Property IsPublished = new Property(8, Boolean.class, "isPublished", false, "IS_PUBLISHED");
        /**
         * Kept as a plain nullable Integer; this DAO gives its values no meaning of its own.
         */
        public final static Property DownloadState = new Property(9, Integer.class, "downloadState", false, "DOWNLOAD_STATE");
        public final static Property CachedFileLocation = new Property(10, String.class, "cachedFileLocation", false, "CACHED_FILE_LOCATION");
    }

    /**
     * Handed to every kit this DAO loads or inserts, so the kit can query its assets and
     * delete itself.
     */
    private DaoSession daoSession;


    /**
     * With this constructor the session field stays null, so attachEntity passes null to every
     * kit.
     */
    public DownloadedRecommendedKitDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session is stored here as well as in the base class because attachEntity reads this
     * field.
     */
    public DownloadedRecommendedKitDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // ifNotExists true makes repeated calls harmless; false makes a call fail when the table
        // already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'DOWNLOADED_RECOMMENDED_KIT' (" + //
                "'ASSET_KIT_UNIQUE_ID' TEXT PRIMARY KEY NOT NULL ," + // 0: assetKitUniqueId
                "'ASSET_KIT_ID' INTEGER," + // 1: assetKitId
                "'NAME' TEXT," + // 2: name
                "'DESCRIPTION' TEXT," + // 3: description
                "'ASSET_COUNT' INTEGER," + // 4: assetCount
                "'CREATED_DATE' INTEGER," + // 5: createdDate
                "'MODIFIED_DATE' INTEGER," + // 6: modifiedDate
                "'UPDATED_DATE' INTEGER," + // 7: updatedDate
                "'IS_PUBLISHED' INTEGER," + // 8: isPublished
                "'DOWNLOAD_STATE' INTEGER," + // 9: downloadState
                "'CACHED_FILE_LOCATION' TEXT);"); // 10: cachedFileLocation
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DOWNLOADED_RECOMMENDED_KIT'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DownloadedRecommendedKit entity) {
        // Clearing first means a null field skipped below is written as SQL NULL rather than
        // a value left from the previous entity bound to this reused statement.
        stmt.clearBindings();
 
        // The key is bound without a null check; a null assetKitUniqueId fails to bind instead
        // of writing a row with a NULL primary key.
        stmt.bindString(1, entity.getAssetKitUniqueId());
 
        // Integer fields are widened with bindLong, so 7 is bound as 7L; readEntity narrows them
        // back with getInt.
        Integer assetKitId = entity.getAssetKitId();
        if (assetKitId != null) {
            stmt.bindLong(2, assetKitId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(4, description);
        }
 
        Integer assetCount = entity.getAssetCount();
        if (assetCount != null) {
            stmt.bindLong(5, assetCount);
        }
 
        // Only the millisecond value is stored, and Date.equals compares that value, so a date
        // read back equals the one written.
        java.util.Date createdDate = entity.getCreatedDate();
        if (createdDate != null) {
            stmt.bindLong(6, createdDate.getTime());
        }
 
        java.util.Date modifiedDate = entity.getModifiedDate();
        if (modifiedDate != null) {
            stmt.bindLong(7, modifiedDate.getTime());
        }
 
        java.util.Date updatedDate = entity.getUpdatedDate();
        if (updatedDate != null) {
            stmt.bindLong(8, updatedDate.getTime());
        }
 
        // true binds 1 and false binds 0, while null leaves the slot cleared so IS_PUBLISHED is
        // NULL; all three states come back unchanged.
        Boolean isPublished = entity.getIsPublished();
        if (isPublished != null) {
            stmt.bindLong(9, isPublished ? 1L: 0L);
        }
 
        Integer downloadState = entity.getDownloadState();
        if (downloadState != null) {
            stmt.bindLong(10, downloadState);
        }
 
        // Index 11 is the last bind slot and pairs with cursor offset + 10 in readEntity; the
        // 1-based bind index is always one more than the 0-based column offset.
        String cachedFileLocation = entity.getCachedFileLocation();
        if (cachedFileLocation != null) {
            stmt.bindString(11, cachedFileLocation);
        }
    }

    @Override
    protected void attachEntity(DownloadedRecommendedKit entity) {
        super.attachEntity(entity);
        // Without the session the kit's asset list and delete() throw "Entity is detached".
        entity.__setDaoSession(daoSession);
    }

    /**
     * The key is the first column of this entity's block and is declared NOT NULL, so it is read
     * without an isNull check.
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset + 0);
    }    

    /**
     * Arguments follow the constructor's parameter order; every nullable column is tested with
     * isNull first because getInt, getLong and getShort return primitives, which have no way to
     * express NULL, so a missing count or date would otherwise come back as a number.
     */
    @Override
    public DownloadedRecommendedKit readEntity(Cursor cursor, int offset) {
        DownloadedRecommendedKit entity = new DownloadedRecommendedKit( //
            cursor.getString(offset + 0), // assetKitUniqueId
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // assetKitId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // description
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // assetCount
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // createdDate
            cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)), // modifiedDate
            cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)), // updatedDate
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0, // isPublished
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // downloadState
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // cachedFileLocation
        );
        return entity;
    }
     
    /**
     * Sets every field from the row, the key included, so a refresh overwrites unsaved changes
     * and, given a different row, changes which kit the object refers to.
     */
    @Override
    public void readEntity(Cursor cursor, DownloadedRecommendedKit entity, int offset) {
        entity.setAssetKitUniqueId(cursor.getString(offset + 0));
        entity.setAssetKitId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDescription(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAssetCount(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setCreatedDate(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setModifiedDate(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
        entity.setUpdatedDate(cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)));
        entity.setIsPublished(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setDownloadState(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setCachedFileLocation(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
     }
    
    @Override
    protected String updateKeyAfterInsert(DownloadedRecommendedKit entity, long rowId) {
        // The key is the caller-chosen string, not the SQLite row id, so the row id from the
        // insert is ignored.
        return entity.getAssetKitUniqueId();
    }
    
    /**
     * Returns null for a null entity instead of throwing.
     */
    @Override
    public String getKey(DownloadedRecommendedKit entity) {
        if(entity != null) {
            return entity.getAssetKitUniqueId();
        } else {
            return null;
        }
    }

    /**
     * Tells the base class these entities can be changed after construction, as the in-place
     * readEntity overload assumes.
     */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
