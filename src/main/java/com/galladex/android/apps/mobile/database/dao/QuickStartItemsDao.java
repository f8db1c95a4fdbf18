/*
 * Stores QuickStartItems rows in a seven-column SQLite table keyed by a Long. Every column is
 * nullable, so bindValues skips null fields and the readers turn SQL NULL back into null. Dates
 * are stored as epoch milliseconds. The column order in createTable, the Properties ordinals, the
 * 1-based bind slots and the cursor offsets describe one layout and must be kept in step. No
 * DaoSession is kept, so loaded entities are not given one.
 */
package com.galladex.android.apps.mobile.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.galladex.android.apps.mobile.database.daomodel.QuickStartItems;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "QUICK_START_ITEMS".
*/
public class QuickStartItemsDao extends AbstractDao<QuickStartItems, Long> {

    public static final String TABLENAME = "QUICK_START_ITEMS";

    /**
     * Properties of entity QuickStartItems.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The server's menu item id is used as the row key, so it is set before insert.
         */
        public final static Property ItemId = new Property(0, Long.class, "itemId", true, "ITEM_ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Description = new Property(2, String.class, "description", false, "DESCRIPTION");
        /**
         * Stored as the millisecond count from Date.getTime() rather than as text, so it sorts and
         * compares as a number.
         */
        public final static Property ModifiedDate = new Property(3, java.util.Date.class, "modifiedDate", false, "MODIFIED_DATE");
        public final static Property MenuItemType = new Property(4, String.class, "menuItemType", false, "MENU_ITEM_TYPE");
        public final static Property GuideUrl = new Property(5, String.class, "guideUrl", false, "GUIDE_URL");
        /**
         * Read back with getInt, so the stored value is kept to int range.
         */
        public final static Property GuideId = new Property(6, Integer.class, "guideId", false, "GUIDE_ID");
    }


    /**
     * Both constructors only pass through to the base class, and this DAO keeps no session of its
     * own.
     */
    public QuickStartItemsDao(DaoConfig config) {
        super(config);
    }
    
    public QuickStartItemsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ITEM_ID is INTEGER PRIMARY KEY, which SQLite treats as the row id itself, so an insert
        // with a null itemId is given the next free id.
        db.execSQL("CREATE TABLE " + constraint + "'QUICK_START_ITEMS' (" + //
                "'ITEM_ID' INTEGER PRIMARY KEY ," + // 0: itemId
                "'NAME' TEXT," + // 1: name
                "'DESCRIPTION' TEXT," + // 2: description
                "'MODIFIED_DATE' INTEGER," + // 3: modifiedDate
                "'MENU_ITEM_TYPE' TEXT," + // 4: menuItemType
                "'GUIDE_URL' TEXT," + // 5: guideUrl
                "'GUIDE_ID' INTEGER);"); // 6: guideId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'QUICK_START_ITEMS'";
        // With ifExists false, dropping fails on a database that lacks the table; with true it
        // does nothing there.
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, QuickStartItems entity) {
        // Clearing first means a null field skipped below is written as SQL NULL rather than
        // a value left from the previous entity bound to this reused statement.
        stmt.clearBindings();
 
        Long itemId = entity.getItemId();
        if (itemId != null) {
            // Slot 1 is bound only when itemId is set, which lets SQLite choose the id when it is
            // null.
            stmt.bindLong(1, itemId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(3, description);
        }
 
        java.util.Date modifiedDate = entity.getModifiedDate();
        if (modifiedDate != null) {
            // For example, a Date 1,000 ms past the epoch is stored as 1000, and readEntity
            // rebuilds the same Date from it.
            stmt.bindLong(4, modifiedDate.getTime());
        }
 
        String menuItemType = entity.getMenuItemType();
        if (menuItemType != null) {
            stmt.bindString(5, menuItemType);
        }
 
        String guideUrl = entity.getGuideUrl();
        if (guideUrl != null) {
            stmt.bindString(6, guideUrl);
        }
 
        Integer guideId = entity.getGuideId();
        if (guideId != null) {
            // The Integer widens to long for binding and is read back with getInt.
            stmt.bindLong(7, guideId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The isNull check keeps a NULL key as null instead of turning it into a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * The constructor arguments follow the column order; swapping two String columns would still
     * compile but would mix up the fields.
     */
    @Override
    public QuickStartItems readEntity(Cursor cursor, int offset) {
        QuickStartItems entity = new QuickStartItems( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // itemId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // description
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // modifiedDate
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // menuItemType
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // guideUrl
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6) // guideId
        );
        return entity;
    }
     
    /**
     * Refills an existing instance from the same columns, so the caller keeps the object it
     * already holds.
     */
    @Override
    public void readEntity(Cursor cursor, QuickStartItems entity, int offset) {
        entity.setItemId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDescription(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setModifiedDate(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setMenuItemType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setGuideUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setGuideId(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
     }
    
    @Override
    protected Long updateKeyAfterInsert(QuickStartItems entity, long rowId) {
        // The item id is normally set by the caller; SQLite returns that same value as the row id,
        // and only an item inserted without one takes the generated id.
        entity.setItemId(rowId);
        // The returned row id becomes the key the base class uses for this entity from now on.
        return rowId;
    }
    
    @Override
    public Long getKey(QuickStartItems entity) {
        // A null entity yields a null key.
        if(entity != null) {
            return entity.getItemId();
        } else {
            return null;
        }
    }

    /**
     * True, matching the setters that the in-place readEntity overload uses.
     */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
