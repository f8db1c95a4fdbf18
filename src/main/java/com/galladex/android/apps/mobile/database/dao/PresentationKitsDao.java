/*
 * Maps PresentationKits objects to rows of a two-column SQLite table keyed by a string the caller
 * supplies, while the greenDAO base class runs the actual statements. The column order in
 * createTable, the 0-based ordinals in Properties, the 1-based slots in bindValues and the cursor
 * offsets in both readEntity overloads describe one layout, so all four must change together.
 * Every entity this DAO loads or inserts is given the DaoSession passed to the second constructor.
 */
package com.galladex.android.apps.mobile.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.galladex.android.apps.mobile.database.daomodel.PresentationKits;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "PRESENTATION_KITS".
*/
public class PresentationKitsDao extends AbstractDao<PresentationKits, String> {

    public static final String TABLENAME = "PRESENTATION_KITS";

    /**
     * Properties of entity PresentationKits.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * RECOMMENDED_KIT or LOCAL_PRESENTATION_KIT; it picks which table presKitId
         * points into.
         */
        public final static Property PresentationKitType = new Property(0, String.class, "PresentationKitType", false, "PRESENTATION_KIT_TYPE");
        /**
         * Ordinal 1 with the key flag set makes presKitId the second cursor column, which is why
         * readKey reads offset + 1 rather than offset + 0.
         */
        public final static Property PresKitId = new Property(1, String.class, "presKitId", true, "PRES_KIT_ID");
    }

    /**
     * Handed to every entity this DAO loads or inserts, so the entity can resolve its to-one
     * relations lazily through the other DAOs of the same session.
     */
    private DaoSession daoSession;


    /**
     * This constructor leaves daoSession null, so attachEntity passes null to every entity handled
     * by a DAO built this way.
     */
    public PresentationKitsDao(DaoConfig config) {
        super(config);
    }
    
    public PresentationKitsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing on a database that already has the
        // table; with false a second call fails.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The key is TEXT and NOT NULL, so SQLite never generates it, and a second plain insert
        // with an existing presKitId violates the primary key.
        db.execSQL("CREATE TABLE " + constraint + "'PRESENTATION_KITS' (" + //
                "'PRESENTATION_KIT_TYPE' TEXT," + // 0: PresentationKitType
                "'PRES_KIT_ID' TEXT PRIMARY KEY NOT NULL );"); // 1: presKitId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PRESENTATION_KITS'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, PresentationKits entity) {
        // Clearing first means a null field skipped below is written as SQL NULL rather than
        // a value left from the previous entity bound to this reused statement.
        stmt.clearBindings();
 
        String PresentationKitType = entity.getPresentationKitType();
        if (PresentationKitType != null) {
            // Slot 1 is the first column, because statement slots are 1-based while Properties
            // ordinals and cursor offsets are 0-based.
            stmt.bindString(1, PresentationKitType);
        }
 
        // The key is bound without a null check; a null presKitId fails to bind instead
        // of writing a row with a NULL primary key.
        stmt.bindString(2, entity.getPresKitId());
    }

    @Override
    protected void attachEntity(PresentationKits entity) {
        super.attachEntity(entity);
        // Lets getDownloadedRecommendedKit and getLocalPresentationKits resolve presKitId.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor: with offset 0 the key is
        // column 1, and with offset 3 it is column 4.
        return cursor.getString(offset + 1);
    }    

    @Override
    public PresentationKits readEntity(Cursor cursor, int offset) {
        PresentationKits entity = new PresentationKits( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // PresentationKitType
            cursor.getString(offset + 1) // presKitId
        );
        return entity;
    }
     
    /**
     * Overwrites the fields of an existing instance from the same columns, unlike the overload
     * above, which builds a new one.
     */
    @Override
    public void readEntity(Cursor cursor, PresentationKits entity, int offset) {
        entity.setPresentationKitType(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setPresKitId(cursor.getString(offset + 1));
     }
    
    @Override
    protected String updateKeyAfterInsert(PresentationKits entity, long rowId) {
        // The key is the caller-chosen string, not the SQLite row id, so the row id from the
        // insert is ignored.
        return entity.getPresKitId();
    }
    
    @Override
    public String getKey(PresentationKits entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getPresKitId();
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
