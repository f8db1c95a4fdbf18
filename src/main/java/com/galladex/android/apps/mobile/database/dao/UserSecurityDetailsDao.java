/*
 * Maps UserSecurityDetails entities to and from the USER_SECURITY_DETAILS SQLite table through
 * greenDAO's AbstractDao, keyed by a Long id. The static createTable and dropTable methods manage
 * the schema. The base class calls bindValues to fill insert and update statements, and readKey or
 * readEntity to turn cursor rows back into objects. Column positions are the shared contract:
 * Property ordinal n, cursor offset + n and statement index n + 1 must all name the same column,
 * so a new column has to go at the same position in every method.
 */
package com.galladex.android.apps.mobile.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.galladex.android.apps.mobile.database.daomodel.UserSecurityDetails;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "USER_SECURITY_DETAILS".
*/
public class UserSecurityDetailsDao extends AbstractDao<UserSecurityDetails, Long> {

    public static final String TABLENAME = "USER_SECURITY_DETAILS";

    /**
     * Properties of entity UserSecurityDetails.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal, which matches the cursor offset used in
         * readEntity; only Id is flagged as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Token = new Property(1, String.class, "token", false, "TOKEN");
        public final static Property RenewalToken = new Property(2, String.class, "renewalToken", false, "RENEWAL_TOKEN");
        public final static Property TokenExpiry = new Property(3, String.class, "tokenExpiry", false, "TOKEN_EXPIRY");
        public final static Property Passcode = new Property(4, String.class, "passcode", false, "PASSCODE");
    }


    public UserSecurityDetailsDao(DaoConfig config) {
        super(config);
    }
    
    public UserSecurityDetailsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it
        // when the table already exists does nothing instead of raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is an INTEGER PRIMARY KEY, which SQLite treats as the rowid, so a row inserted with a
        // null id gets a fresh number.
        db.execSQL("CREATE TABLE " + constraint + "'USER_SECURITY_DETAILS' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'TOKEN' TEXT," + // 1: token
                "'RENEWAL_TOKEN' TEXT," + // 2: renewalToken
                "'TOKEN_EXPIRY' TEXT," + // 3: tokenExpiry
                "'PASSCODE' TEXT);"); // 4: passcode
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER_SECURITY_DETAILS'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, UserSecurityDetails entity) {
        // Clearing first makes a field that is null on this entity bind as NULL instead of keeping
        // a value bound for an earlier entity on the same statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Statement indexes are 1-based, so each bind uses the Property ordinal plus one; for
            // example token, ordinal 1, binds at index 2.
            stmt.bindLong(1, id);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(2, token);
        }
 
        String renewalToken = entity.getRenewalToken();
        if (renewalToken != null) {
            stmt.bindString(3, renewalToken);
        }
 
        String tokenExpiry = entity.getTokenExpiry();
        if (tokenExpiry != null) {
            stmt.bindString(4, tokenExpiry);
        }
 
        String passcode = entity.getPasscode();
        if (passcode != null) {
            stmt.bindString(5, passcode);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the row; the isNull check yields a null
        // key for a NULL ID instead of 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public UserSecurityDetails readEntity(Cursor cursor, int offset) {
        UserSecurityDetails entity = new UserSecurityDetails( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // token
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // renewalToken
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // tokenExpiry
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // passcode
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, UserSecurityDetails entity, int offset) {
        // Refills an existing instance in place, using the same column mapping as the constructor
        // path above, including null for each NULL column.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setToken(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRenewalToken(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTokenExpiry(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPasscode(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    @Override
    protected Long updateKeyAfterInsert(UserSecurityDetails entity, long rowId) {
        // Copies the rowid that SQLite reported back into the entity, so an entity inserted with a
        // null id then carries its assigned key, for example 7.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(UserSecurityDetails entity) {
        // A null entity has no key, so null is returned instead of throwing.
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
