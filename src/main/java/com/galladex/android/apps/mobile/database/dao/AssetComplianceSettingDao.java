/*
 * Maps AssetComplianceSetting entities to a six-column SQLite table keyed by a text asset id,
 * through the greenDAO AbstractDao hooks. Property ordinals, the column order in createTable, bind
 * indices (ordinal + 1) and cursor offsets all line up, so changing one means changing all of
 * them. Boolean fields are stored as INTEGER 1 or 0, and SQL NULL stands for a null Boolean; on
 * reading, any nonzero value becomes true.
 */
package com.galladex.android.apps.mobile.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.galladex.android.apps.mobile.database.daomodel.AssetComplianceSetting;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "ASSET_COMPLIANCE_SETTING".
*/
public class AssetComplianceSettingDao extends AbstractDao<AssetComplianceSetting, String> {

    /**
     * Table name also written out literally in the SQL strings below, so the two must stay in
     * step.
     */
    public static final String TABLENAME = "ASSET_COMPLIANCE_SETTING";

    /** Properties of entity AssetComplianceSetting.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The only property flagged as primary key; its ordinal 0 matches cursor offset 0 and bind
         * index 1.
         */
        public final static Property AssetId = new Property(0, String.class, "assetId", true, "ASSET_ID");
        public final static Property AssetKitId = new Property(1, String.class, "assetKitId", false, "ASSET_KIT_ID");
        /**
         * The field and column names are used exactly as spelled here, matching the CREATE TABLE
         * text and the entity accessors.
         */
        public final static Property CanEmailAsAttachemt = new Property(2, Boolean.class, "canEmailAsAttachemt", false, "CAN_EMAIL_AS_ATTACHEMT");
        public final static Property CanEmailAsLink = new Property(3, Boolean.class, "canEmailAsLink", false, "CAN_EMAIL_AS_LINK");
        public final static Property CanOpenIn = new Property(4, Boolean.class, "canOpenIn", false, "CAN_OPEN_IN");
        public final static Property IsFlagged = new Property(5, Boolean.class, "isFlagged", false, "IS_FLAGGED");
    }


    public AssetComplianceSettingDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Variant taking the DaoSession, which AbstractDao keeps for session-level operations.
     */
    public AssetComplianceSettingDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With IF NOT EXISTS, the call succeeds on a database where the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'ASSET_COMPLIANCE_SETTING' (" + //
                "'ASSET_ID' TEXT PRIMARY KEY NOT NULL ," + // 0: assetId
                "'ASSET_KIT_ID' TEXT," + // 1: assetKitId
                "'CAN_EMAIL_AS_ATTACHEMT' INTEGER," + // 2: canEmailAsAttachemt
                "'CAN_EMAIL_AS_LINK' INTEGER," + // 3: canEmailAsLink
                "'CAN_OPEN_IN' INTEGER," + // 4: canOpenIn
                "'IS_FLAGGED' INTEGER);"); // 5: isFlagged
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ASSET_COMPLIANCE_SETTING'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, AssetComplianceSetting entity) {
        // Clearing matters because the statement is reused: a field skipped for null below must
        // bind NULL, not the previous entity's value.
        stmt.clearBindings();
 
        // The key is bound unconditionally; Android's bindString rejects null, so every entity
        // needs an asset id.
        stmt.bindString(1, entity.getAssetId());
 
        String assetKitId = entity.getAssetKitId();
        if (assetKitId != null) {
            stmt.bindString(2, assetKitId);
        }
 
        Boolean canEmailAsAttachemt = entity.getCanEmailAsAttachemt();
        if (canEmailAsAttachemt != null) {
            // Example: true binds 1, false binds 0, and null skips the bind, leaving NULL.
            stmt.bindLong(3, canEmailAsAttachemt ? 1L: 0L);
        }
 
        Boolean canEmailAsLink = entity.getCanEmailAsLink();
        if (canEmailAsLink != null) {
            stmt.bindLong(4, canEmailAsLink ? 1L: 0L);
        }
 
        Boolean canOpenIn = entity.getCanOpenIn();
        if (canOpenIn != null) {
            stmt.bindLong(5, canOpenIn ? 1L: 0L);
        }
 
        Boolean isFlagged = entity.getIsFlagged();
        if (isFlagged != null) {
            stmt.bindLong(6, isFlagged ? 1L: 0L);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset shifts all column reads when this table's columns do not start at cursor index 0.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public AssetComplianceSetting readEntity(Cursor cursor, int offset) {
        // Each nullable column is checked with isNull first so NULL maps back to null; otherwise
        // getShort != 0 maps 1 to true and 0 to false.
        AssetComplianceSetting entity = new AssetComplianceSetting( //
            cursor.getString(offset + 0), // assetId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // assetKitId
            cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0, // canEmailAsAttachemt
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // canEmailAsLink
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // canOpenIn
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0 // isFlagged
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, AssetComplianceSetting entity, int offset) {
        // Refills an existing entity in place, with the same column mapping as the constructor
        // form.
        entity.setAssetId(cursor.getString(offset + 0));
        entity.setAssetKitId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCanEmailAsAttachemt(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
        entity.setCanEmailAsLink(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setCanOpenIn(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setIsFlagged(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(AssetComplianceSetting entity, long rowId) {
        // The key is the entity's own asset id, not the SQLite row id, so rowId is ignored.
        return entity.getAssetId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(AssetComplianceSetting entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getAssetId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO run updates on existing rows of this table.
        return true;
    }
    
}
