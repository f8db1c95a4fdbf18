/*
 * Maps LocalPresentationKits entities to a six-column table keyed by a text PRES_KIT_ID,
 * converting Dates to epoch milliseconds and the isUpdating Boolean to 1 or 0. bindValues writes
 * the fields by bind index, and the readEntity overloads read them back by cursor offset, both
 * following the column order fixed in createTable. The DAO keeps no session field and does not
 * override attachEntity, so the entities it loads are never handed a session. Because the key is a
 * caller-chosen string, an entity must carry its presKitId before it is inserted.
 */
package com.galladex.android.apps.mobile.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.galladex.android.apps.mobile.database.daomodel.LocalPresentationKits;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "LOCAL_PRESENTATION_KITS".
*/
public class LocalPresentationKitsDao extends AbstractDao<LocalPresentationKits, String> {

    /**
     * Matches the quoted table name in createTable and dropTable, so all three change together.
     */
    public static final String TABLENAME = "LOCAL_PRESENTATION_KITS";

    /**
     * Properties of entity LocalPresentationKits.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Text key chosen by the caller; the SQLite row id is never used, so an entity must have
         * its presKitId set before insert.
         */
        public final static Property PresKitId = new Property(0, String.class, "presKitId", true, "PRES_KIT_ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Description = new Property(2, String.class, "description", false, "DESCRIPTION");
        /**
         * Stored as INTEGER milliseconds since the epoch: new Date(86400000) is written as
         * 86400000 and read back as the same Date.
         */
        public final static Property CreatedDate = new Property(3, java.util.Date.class, "createdDate", false, "CREATED_DATE");
        public final static Property UpdatedDate = new Property(4, java.util.Date.class, "updatedDate", false, "UPDATED_DATE");
        /**
         * Three possible states, NULL, 0 or non-zero; reading turns any non-zero value into true.
         */
        public final static Property IsUpdating = new Property(5, Boolean.class, "isUpdating", false, "IS_UPDATING");
    }


    /**
     * Neither constructor keeps the session locally, since no method here uses it after
     * construction.
     */
    public LocalPresentationKitsDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session is passed only to the base class.
     */
    public LocalPresentationKitsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The column order is relied on by code that inserts rows by position (VALUES without
        // a column list), so new columns can only go at the end.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Each column's position here must match its Property ordinal, because bindValues and
        // readEntity address columns by position, not by name.
        db.execSQL("CREATE TABLE " + constraint + "'LOCAL_PRESENTATION_KITS' (" + //
                "'PRES_KIT_ID' TEXT PRIMARY KEY NOT NULL ," + // 0: presKitId
                "'NAME' TEXT," + // 1: name
                "'DESCRIPTION' TEXT," + // 2: description
                "'CREATED_DATE' INTEGER," + // 3: createdDate
                "'UPDATED_DATE' INTEGER," + // 4: updatedDate
                "'IS_UPDATING' INTEGER);"); // 5: isUpdating
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'LOCAL_PRESENTATION_KITS'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, LocalPresentationKits entity) {
        // Clearing first means a null field skipped below is written as SQL NULL rather than
        // a value left from the previous entity bound to this reused statement.
        stmt.clearBindings();
 
        // The key is bound without a null check; a null presKitId fails to bind instead
        // of writing a row with a NULL primary key.
        stmt.bindString(1, entity.getPresKitId());
 
        // Bind index 2 pairs with cursor offset + 1 in readEntity; a 1-based bind index is always
        // one more than the 0-based offset.
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(3, description);
        }
 
        // Written with getTime and rebuilt with new Date(getLong), so the exact millisecond value
        // comes back.
        java.util.Date createdDate = entity.getCreatedDate();
        if (createdDate != null) {
            stmt.bindLong(4, createdDate.getTime());
        }
 
        java.util.Date updatedDate = entity.getUpdatedDate();
        if (updatedDate != null) {
            stmt.bindLong(5, updatedDate.getTime());
        }
 
        // true binds 1, false binds 0, and null leaves IS_UPDATING as NULL.
        Boolean isUpdating = entity.getIsUpdating();
        if (isUpdating != null) {
            stmt.bindLong(6, isUpdating ? 1L: 0L);
        }
    }

    /**
     * Read without a null check because PRES_KIT_ID is declared NOT NULL.
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset + 0);
    }    

    /**
     * Nullable columns are tested with isNull before getLong or getShort, since those return
     * primitives that cannot carry NULL; a missing date would otherwise not come back as null.
     */
    @Override
    public LocalPresentationKits readEntity(Cursor cursor, int offset) {
        LocalPresentationKits entity = new LocalPresentationKits( //
            cursor.getString(offset + 0), // presKitId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // description
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // createdDate
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // updatedDate
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0 // isUpdating
        );
        return entity;
    }
     
    /**
     * Overwrites every field, the key too, so refreshing an object from another row changes which
     * kit it refers to.
     */
    @Override
    public void readEntity(Cursor cursor, LocalPresentationKits entity, int offset) {
        entity.setPresKitId(cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDescription(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreatedDate(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setUpdatedDate(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setIsUpdating(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
     }
    
    /**
     * Called by the base class after an insert; the string returned becomes the key the entity is
     * known by.
     */
    @Override
    protected String updateKeyAfterInsert(LocalPresentationKits entity, long rowId) {
        // The key is the caller-chosen string, not the SQLite row id, so the row id from the
        // insert is ignored.
        return entity.getPresKitId();
    }
    
    /**
     * Returns null for a null entity instead of throwing.
     */
    @Override
    public String getKey(LocalPresentationKits entity) {
        if(entity != null) {
            return entity.getPresKitId();
        } else {
            return null;
        }
    }

    /**
     * Tells the base class these entities can be changed after construction, which the in-place
     * readEntity overload relies on.
     */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
