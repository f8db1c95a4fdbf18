package com.galladex.android.apps.mobile.database.migrationhelper;

import android.database.sqlite.SQLiteDatabase;

/**
 * Database migration script to add new column in db
 */
public final class DatabaseMigrationHelper7 extends ISavoUpgradeHandler {

    /**
     * This ALTER is not guarded, so running it on a table that already has the column throws out
     * of upgrade.
     */
    public DatabaseMigrationHelper7(SQLiteDatabase database) {
        super(database);
    }

    /**
     * Alter user table to add new column
     *
     * @param sqLiteDatabase instance of SQLiteDatabase
     */
    @Override
    protected void upgrade(SQLiteDatabase sqLiteDatabase) {
        //Adding migration for adding new column in USER table
        sqLiteDatabase.execSQL("ALTER TABLE USER_INFO ADD COLUMN PDF_FOR_MOBILE_PREVIEW INTEGER DEFAULT 1");
    }
}
