/*
 * Stores search keywords in a two-column SQLite table whose Long id SQLite assigns on insert. For
 * a new entry, bindValues leaves the id slot NULL, SQLite generates the row id, and
 * updateKeyAfterInsert writes it back so the object can later be updated or deleted by key. No
 * DaoSession is kept.
 */
package com.galladex.android.apps.mobile.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.galladex.android.apps.mobile.database.daomodel.SearchHistory;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "SEARCH_HISTORY".
*/
public class SearchHistoryDao extends AbstractDao<SearchHistory, Long> {

    public static final String TABLENAME = "SEARCH_HISTORY";

    /**
     * Properties of entity SearchHistory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        /**
         * The column has no UNIQUE constraint, so the same keyword can be stored in several rows.
         */
        public final static Property SearchKeyword = new Property(1, String.class, "searchKeyword", false, "SEARCH_KEYWORD");
    }


    public SearchHistoryDao(DaoConfig config) {
        super(config);
    }
    
    public SearchHistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID declared as INTEGER PRIMARY KEY is SQLite's row id, which is what lets a null id be
        // generated.
        db.execSQL("CREATE TABLE " + constraint + "'SEARCH_HISTORY' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'SEARCH_KEYWORD' TEXT);"); // 1: searchKeyword
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SEARCH_HISTORY'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, SearchHistory entity) {
        // Clearing first means a null field skipped below is written as SQL NULL rather than
        // a value left from the previous entity bound to this reused statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A set id makes the statement target that exact row; an unset id leaves the slot NULL
            // so SQLite assigns one.
            stmt.bindLong(1, id);
        }
 
        String searchKeyword = entity.getSearchKeyword();
        if (searchKeyword != null) {
            stmt.bindString(2, searchKeyword);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL key column comes back as null, not as a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public SearchHistory readEntity(Cursor cursor, int offset) {
        // Column 0 holds the id and column 1 the keyword, both counted from offset.
        SearchHistory entity = new SearchHistory( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // searchKeyword
        );
        return entity;
    }
     
    /**
     * Overwrites the fields of an existing entity instead of creating a new one.
     */
    @Override
    public void readEntity(Cursor cursor, SearchHistory entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSearchKeyword(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    @Override
    protected Long updateKeyAfterInsert(SearchHistory entity, long rowId) {
        // The generated row id is written back to the entity, so a later update or delete of
        // the same object targets the new row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(SearchHistory entity) {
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
