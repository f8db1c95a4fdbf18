/*
 * Persists LocalPresentationKitAssets rows, each holding an assetIdInKit, a presKitId and a
 * LocalKitAssetType string, under a numeric key that SQLite can assign. bindValues leaves ID
 * unbound when the entity has no id, and after the insert updateKeyAfterInsert copies the new row
 * id into the entity. ASSET_ID_IN_KIT is the only non-key column declared NOT NULL and is bound
 * and read without null checks. Loaded and inserted entities receive this DAO's session through
 * attachEntity.
 */
package com.galladex.android.apps.mobile.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.galladex.android.apps.mobile.database.daomodel.LocalPresentationKitAssets;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "LOCAL_PRESENTATION_KIT_ASSETS".
*/
public class LocalPresentationKitAssetsDao extends AbstractDao<LocalPresentationKitAssets, Long> {

    /**
     * Matches the quoted table name in createTable and dropTable.
     */
    public static final String TABLENAME = "LOCAL_PRESENTATION_KIT_ASSETS";

    /**
     * Properties of entity LocalPresentationKitAssets.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * ID is declared INTEGER PRIMARY KEY, which in SQLite makes it the row id: inserting with
         * it NULL lets SQLite pick a value, typically one more than the largest id in use, such as
         * 8 after 7.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        /**
         * Not null: it is the key of both to-one relations of the entity.
         */
        public final static Property AssetIdInKit = new Property(1, String.class, "assetIdInKit", false, "ASSET_ID_IN_KIT");
        /**
         * Plain nullable TEXT; the schema has no foreign key, so a value here need not match any
         * row of LOCAL_PRESENTATION_KITS.
         */
        public final static Property PresKitId = new Property(2, String.class, "presKitId", false, "PRES_KIT_ID");
        /**
         * Nullable TEXT column; the property, field and getter all keep the capitalised
         * LocalKitAssetType spelling.
         */
        public final static Property LocalKitAssetType = new Property(3, String.class, "LocalKitAssetType", false, "LOCAL_KIT_ASSET_TYPE");
    }

    /**
     * Handed to every entity this DAO loads or inserts, so the entity can resolve its to-one
     * relations lazily through the other DAOs of the same session.
     */
    private DaoSession daoSession;


    /**
     * With this constructor the session field stays null and attachEntity passes null to entities.
     */
    public LocalPresentationKitAssetsDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session is kept in this DAO's own field because attachEntity reads it from there.
     */
    public LocalPresentationKitAssetsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // ifNotExists true turns a repeated call into a no-op; false makes it fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'LOCAL_PRESENTATION_KIT_ASSETS' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'ASSET_ID_IN_KIT' TEXT NOT NULL ," + // 1: assetIdInKit
                "'PRES_KIT_ID' TEXT," + // 2: presKitId
                "'LOCAL_KIT_ASSET_TYPE' TEXT);"); // 3: LocalKitAssetType
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists false makes dropping a missing table an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'LOCAL_PRESENTATION_KIT_ASSETS'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, LocalPresentationKitAssets entity) {
        // Clearing first means a null field skipped below is written as SQL NULL rather than
        // a value left from the previous entity bound to this reused statement.
        stmt.clearBindings();
 
        // A null id leaves index 1 NULL, which for this INTEGER PRIMARY KEY column makes SQLite
        // generate the id on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Bound without a null check because the column is NOT NULL; a null value fails
        // here rather than inserting a row that cannot resolve its document.
        stmt.bindString(2, entity.getAssetIdInKit());
 
        // A null kit id leaves index 3 cleared, stored as NULL and read back as null.
        String presKitId = entity.getPresKitId();
        if (presKitId != null) {
            stmt.bindString(3, presKitId);
        }
 
        String LocalKitAssetType = entity.getLocalKitAssetType();
        if (LocalKitAssetType != null) {
            stmt.bindString(4, LocalKitAssetType);
        }
    }

    @Override
    protected void attachEntity(LocalPresentationKitAssets entity) {
        super.attachEntity(entity);
        // Lets getDownloadedAssets and getDownloadedCustDocuments resolve assetIdInKit.
        entity.__setDaoSession(daoSession);
    }

    /**
     * Unlike the text keys of the other tables, this numeric key is read with a null check and
     * boxed as Long, so a NULL maps to null rather than 0.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * assetIdInKit is read with a plain getString since its column cannot be NULL; the other three
     * columns are tested with isNull first.
     */
    @Override
    public LocalPresentationKitAssets readEntity(Cursor cursor, int offset) {
        LocalPresentationKitAssets entity = new LocalPresentationKitAssets( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // assetIdInKit
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // presKitId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // LocalKitAssetType
        );
        return entity;
    }
     
    /**
     * Overwrites all four fields in place, including the id, so unsaved changes to the object are
     * lost.
     */
    @Override
    public void readEntity(Cursor cursor, LocalPresentationKitAssets entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAssetIdInKit(cursor.getString(offset + 1));
        entity.setPresKitId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLocalKitAssetType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    @Override
    protected Long updateKeyAfterInsert(LocalPresentationKitAssets entity, long rowId) {
        // The generated row id is written back to the entity, so a later update or delete of
        // the same object targets the new row.
        entity.setId(rowId);
        // The returned value becomes the entity's key, for example 42 after an insert to which
        // SQLite assigned row id 42.
        return rowId;
    }
    
    /**
     * Returns null for a null entity and also for one not yet inserted whose id is still null.
     */
    @Override
    public Long getKey(LocalPresentationKitAssets entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Tells the base class these entities can be changed after construction, which
     * updateKeyAfterInsert needs when it calls setId.
     */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
