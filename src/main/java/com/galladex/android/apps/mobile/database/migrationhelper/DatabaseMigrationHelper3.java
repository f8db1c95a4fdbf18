package com.galladex.android.apps.mobile.database.migrationhelper;

import android.database.sqlite.SQLiteDatabase;

/*
* Updates the asset_kit table to add VisitedDate field and an update trigger for the same.
*/
public class DatabaseMigrationHelper3 extends ISavoUpgradeHandler {


    public DatabaseMigrationHelper3(SQLiteDatabase database) {
        super(database);
    }

    private final String DEFAULT_VISITED_DATE = "1 Jan 1900 00:00:00";

    /**
     * This trigger fires only when Modified grows. Its UPDATE resets VisitedDate to the default
     * on the changed row of asset_kits only.
     */
    private final String updateKitVisitedTimeStampTrigger = "CREATE TRIGGER IF NOT EXISTS " +
            "updateKitVisitedTimeStampOnModifedDateChanged " +
            "AFTER UPDATE on asset_kits" +
            "  when new.Modified > old.Modified " +
            " BEGIN  update asset_kits " +
            " SET VisitedDate = '" + DEFAULT_VISITED_DATE + "' WHERE rowid = new.rowid; END ";

    @Override
    public void upgrade(SQLiteDatabase sqLiteDatabase) {
        // The VisitedDate column is added before the trigger that refers to it is created.
        String[] bulkTransactionsArray = new String[]{
                "alter table asset_kits add column VisitedDate DATETIME DEFAULT \'" + DEFAULT_VISITED_DATE + "\'",
                updateKitVisitedTimeStampTrigger,
                "alter table savo_user add column MobilePreventFlaggedAssetDownload INTEGER DEFAULT 0"
        };

        for (String statement : bulkTransactionsArray) {
            // An asset_kits table that migration 2 has just created holds VisitedDate already, so
            // its ALTER fails there; the statements after it still run.
            try {
                sqLiteDatabase.execSQL(statement);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
