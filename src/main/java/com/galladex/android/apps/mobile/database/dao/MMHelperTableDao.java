/*
 * Maps MMHelperTable entities to a table of three nullable integer columns plus a numeric ID that
 * SQLite can generate. Inserts bind only the fields that are set, leaving the rest NULL, and
 * updateKeyAfterInsert writes the generated row id back into the entity so it can later be updated
 * or deleted by key. Reads map every NULL column back to a Java null. The DAO keeps no session and
 * does not override attachEntity, so loaded entities get none.
 */
package com.galladex.android.apps.mobile.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.galladex.android.apps.mobile.database.daomodel.MMHelperTable;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "MMHELPER_TABLE".
*/
public class MMHelperTableDao extends AbstractDao<MMHelperTable, Long> {

    /**
     * Matches the quoted table name in createTable and dropTable.
     */
    public static final String TABLENAME = "MMHELPER_TABLE";

    /**
     * Properties of entity MMHelperTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * INTEGER PRIMARY KEY makes ID the SQLite row id, so a null id on insert is replaced by a
         * generated one.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        /**
         * The three data properties are Integer on INTEGER columns: bindLong widens them on write
         * and getInt narrows them on read.
         */
        public final static Property BitRate = new Property(1, Integer.class, "bitRate", false, "BIT_RATE");
        public final static Property ScreenWidth = new Property(2, Integer.class, "screenWidth", false, "SCREEN_WIDTH");
        public final static Property SigStrength = new Property(3, Integer.class, "sigStrength", false, "SIG_STRENGTH");
    }


    /**
     * The session is never stored, since no method in this DAO uses it.
     */
    public MMHelperTableDao(DaoConfig config) {
        super(config);
    }
    
    public MMHelperTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // ifNotExists true makes a repeated call a no-op; false makes it fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'MMHELPER_TABLE' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'BIT_RATE' INTEGER," + // 1: bitRate
                "'SCREEN_WIDTH' INTEGER," + // 2: screenWidth
                "'SIG_STRENGTH' INTEGER);"); // 3: sigStrength
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists false makes dropping a missing table an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MMHELPER_TABLE'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, MMHelperTable entity) {
        // Clearing first means a null field skipped below is written as SQL NULL rather than
        // a value left from the previous entity bound to this reused statement.
        stmt.clearBindings();
 
        // A null id leaves index 1 NULL so SQLite assigns the id; a set id, for example 5, is
        // written as given.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Each null field leaves its slot cleared, for example a missing bitRate stores BIT_RATE
        // as NULL.
        Integer bitRate = entity.getBitRate();
        if (bitRate != null) {
            stmt.bindLong(2, bitRate);
        }
 
        Integer screenWidth = entity.getScreenWidth();
        if (screenWidth != null) {
            stmt.bindLong(3, screenWidth);
        }
 
        Integer sigStrength = entity.getSigStrength();
        if (sigStrength != null) {
            stmt.bindLong(4, sigStrength);
        }
    }

    /**
     * Null-checked because the key is a nullable Long; a NULL maps to null rather than 0.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Every column is tested with isNull first because getLong and getInt return primitives that
     * cannot carry NULL.
     */
    @Override
    public MMHelperTable readEntity(Cursor cursor, int offset) {
        MMHelperTable entity = new MMHelperTable( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // bitRate
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // screenWidth
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3) // sigStrength
        );
        return entity;
    }
     
    /**
     * Overwrites all four fields in place, the id included, so unsaved changes are lost.
     */
    @Override
    public void readEntity(Cursor cursor, MMHelperTable entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBitRate(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setScreenWidth(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setSigStrength(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
     }
    
    @Override
    protected Long updateKeyAfterInsert(MMHelperTable entity, long rowId) {
        // The generated row id is written back to the entity, so a later update or delete of
        // the same object targets the new row.
        entity.setId(rowId);
        // The returned value becomes the entity's key, for example 9 after an insert to which
        // SQLite assigned row id 9.
        return rowId;
    }
    
    /**
     * Returns null for a null entity and for one not yet inserted.
     */
    @Override
    public Long getKey(MMHelperTable entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Tells the base class these entities can be changed after construction, as
     * updateKeyAfterInsert's call to setId requires.
     */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
