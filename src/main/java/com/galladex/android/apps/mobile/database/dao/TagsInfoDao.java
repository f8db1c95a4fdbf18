/*
 * Maps TagsInfo objects to a four-column SQLite table: an id that SQLite generates, a tagId, a
 * menuId and a name. The base class writes rows through bindValues and reads them through the two
 * readEntity overloads. After an insert, updateKeyAfterInsert stores the generated row id on the
 * entity. menuId is an ordinary INTEGER column with no foreign key, so nothing in this table stops
 * it from naming a row that does not exist.
 */
package com.galladex.android.apps.mobile.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.galladex.android.apps.mobile.database.daomodel.TagsInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "TAGS_INFO".
*/
public class TagsInfoDao extends AbstractDao<TagsInfo, Long> {

    public static final String TABLENAME = "TAGS_INFO";

    /**
     * Properties of entity TagsInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        /**
         * This value is separate from the generated id and has no uniqueness constraint, so
         * several rows may carry the same tagId.
         */
        public final static Property TagId = new Property(1, Long.class, "tagId", false, "TAG_ID");
        /**
         * Id of the QUICK_START_ITEMS row the tag belongs to.
         */
        public final static Property MenuId = new Property(2, Long.class, "menuId", false, "MENU_ID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
    }


    public TagsInfoDao(DaoConfig config) {
        super(config);
    }
    
    public TagsInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // TAG_ID and MENU_ID are both nullable, so a tag row can exist with either one unset.
        db.execSQL("CREATE TABLE " + constraint + "'TAGS_INFO' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'TAG_ID' INTEGER," + // 1: tagId
                "'MENU_ID' INTEGER," + // 2: menuId
                "'NAME' TEXT);"); // 3: name
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TAGS_INFO'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, TagsInfo entity) {
        // Clearing first means a null field skipped below is written as SQL NULL rather than
        // a value left from the previous entity bound to this reused statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Slot 1 is set only for an existing id; a new tag leaves it NULL so SQLite assigns
            // the row id.
            stmt.bindLong(1, id);
        }
 
        Long tagId = entity.getTagId();
        if (tagId != null) {
            stmt.bindLong(2, tagId);
        }
 
        Long menuId = entity.getMenuId();
        if (menuId != null) {
            // menuId goes to slot 3, matching its ordinal 2 in Properties.
            stmt.bindLong(3, menuId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL key column is returned as null rather than as a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public TagsInfo readEntity(Cursor cursor, int offset) {
        // The arguments follow the column order id, tagId, menuId, name, counted from offset.
        TagsInfo entity = new TagsInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // tagId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // menuId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // name
        );
        return entity;
    }
     
    /**
     * Overwrites the fields of an existing instance in place.
     */
    @Override
    public void readEntity(Cursor cursor, TagsInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTagId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setMenuId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    @Override
    protected Long updateKeyAfterInsert(TagsInfo entity, long rowId) {
        // The generated row id is written back to the entity, so a later update or delete of
        // the same object targets the new row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(TagsInfo entity) {
        // A null entity yields a null key.
        if(entity != null) {
            return entity.getId();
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
