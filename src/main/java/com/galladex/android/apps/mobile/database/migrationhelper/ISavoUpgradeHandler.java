/*
 * Base of each migration step. The constructor stores a database, and run hands it to the step's
 * upgrade, so a step can be run as a Runnable.
 */
package com.galladex.android.apps.mobile.database.migrationhelper;

import android.database.sqlite.SQLiteDatabase;

abstract public class ISavoUpgradeHandler implements Runnable {
    /**
     * Stays null when the no-argument constructor is used, and run then passes null to upgrade.
     */
    private SQLiteDatabase sqLiteDatabase = null;

    public ISavoUpgradeHandler() {
    }

    public ISavoUpgradeHandler(SQLiteDatabase sqLiteDatabase) {

        this.sqLiteDatabase = sqLiteDatabase;
    }

    @Override
    public void run() {
        upgrade(sqLiteDatabase);
    }

    abstract protected void upgrade(SQLiteDatabase sqLiteDatabase);
}
