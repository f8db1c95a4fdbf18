/*
 * Maps DownloadedItems entities to and from a two-column SQLite table keyed by a text id, through
 * greenDAO's AbstractDao base class. createTable and dropTable manage the schema. bindValues fills
 * the statements the base class prepares for writes, and readKey and both readEntity overloads
 * turn cursor rows back into entities. The ordinals in Properties, the column order in CREATE
 * TABLE, the bind indexes and the cursor offsets must all agree: property ordinal n is cursor
 * column offset + n and bind index n + 1. Every entity attached by this DAO receives the session
 * given to the second constructor.
 */
package com.galladex.android.apps.mobile.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.galladex.android.apps.mobile.database.daomodel.DownloadedItems;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "DOWNLOADED_ITEMS".
*/
public class DownloadedItemsDao extends AbstractDao<DownloadedItems, String> {

    /**
     * Matches the quoted table name written out in createTable and dropTable, so renaming the
     * table means changing all three.
     */
    public static final String TABLENAME = "DOWNLOADED_ITEMS";

    /**
     * Properties of entity DownloadedItems.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Which table the id points into: DOCUMENT and POST rows live in DOWNLOADED_ASSETS,
         * ASSET_KIT in DOWNLOADED_RECOMMENDED_KIT and CUST_DOC in DOWNLOADED_CUST_DOCUMENTS.
         */
        public final static Property AssetItemType = new Property(0, String.class, "assetItemType", false, "ASSET_ITEM_TYPE");
        /**
         * The key is the second column, so readKey reads offset + 1.
         */
        public final static Property DownloadedItemId = new Property(1, String.class, "downloadedItemId", true, "DOWNLOADED_ITEM_ID");
    }

    /**
     * Handed to every entity this DAO loads or inserts, so the entity can resolve its to-one
     * relations lazily through the other DAOs of the same session.
     */
    private DaoSession daoSession;


    /**
     * With this constructor the daoSession field stays null, and attachEntity then hands null to
     * each entity.
     */
    public DownloadedItemsDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session goes to the base class and is also kept in this DAO's own field, because
     * attachEntity reads it from there.
     */
    public DownloadedItemsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS 'DOWNLOADED_ITEMS'
        // (...), which does nothing when the table already exists; with false, a second call fails
        // with an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'DOWNLOADED_ITEMS' (" + //
                "'ASSET_ITEM_TYPE' TEXT," + // 0: assetItemType
                "'DOWNLOADED_ITEM_ID' TEXT PRIMARY KEY NOT NULL );"); // 1: downloadedItemId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQL error instead of
        // being skipped.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DOWNLOADED_ITEMS'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DownloadedItems entity) {
        // Clearing first means a null field skipped below is written as SQL NULL rather than
        // a value left from the previous entity bound to this reused statement.
        stmt.clearBindings();
 
        // A null type leaves bind index 1 cleared, so ASSET_ITEM_TYPE is stored as NULL and
        // readEntity later maps it back to null.
        String assetItemType = entity.getAssetItemType();
        if (assetItemType != null) {
            stmt.bindString(1, assetItemType);
        }
 
        // The key is bound without a null check; a null downloadedItemId fails to bind instead
        // of writing a row with a NULL primary key.
        stmt.bindString(2, entity.getDownloadedItemId());
    }

    @Override
    protected void attachEntity(DownloadedItems entity) {
        super.attachEntity(entity);
        // Attaching the session lets getDownloadedAssets, getDownloadedRecommendedKit and
        // getDownloadedCustDocuments load their row, and lets delete() find this DAO.
        entity.__setDaoSession(daoSession);
    }

    /**
     * No null check is made because DOWNLOADED_ITEM_ID is declared NOT NULL; with offset 3, as
     * when this entity's columns follow three others in one cursor row, the key comes from cursor
     * column 4.
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset + 1);
    }    

    /**
     * Builds a new entity in constructor-parameter order; only ASSET_ITEM_TYPE is tested with
     * isNull, because it is the only nullable column.
     */
    @Override
    public DownloadedItems readEntity(Cursor cursor, int offset) {
        DownloadedItems entity = new DownloadedItems( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // assetItemType
            cursor.getString(offset + 1) // downloadedItemId
        );
        return entity;
    }
     
    /**
     * Overwrites both fields of an existing object in place, including the key, so any unsaved
     * change to the entity is lost.
     */
    @Override
    public void readEntity(Cursor cursor, DownloadedItems entity, int offset) {
        entity.setAssetItemType(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setDownloadedItemId(cursor.getString(offset + 1));
     }
    
    @Override
    protected String updateKeyAfterInsert(DownloadedItems entity, long rowId) {
        // The key is the caller-chosen string, not the SQLite row id, so the row id from the
        // insert is ignored.
        return entity.getDownloadedItemId();
    }
    
    /**
     * Returns null for a null entity instead of throwing.
     */
    @Override
    public String getKey(DownloadedItems entity) {
        if(entity != null) {
            return entity.getDownloadedItemId();
        } else {
            return null;
        }
    }

    /**
     * Tells the base class that entities of this type can be changed after construction, which the
     * in-place readEntity overload relies on.
     */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
