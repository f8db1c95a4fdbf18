/*
 * Replaces the legacy schema and files with the DAO-managed schema. upgrade first creates whatever
 * DAO tables are missing. It then resets three preference flags to false, deletes the Savo folders
 * on external storage and in the app's files directory, and clears the image cache. The old tables
 * are dropped last, after the new tables are in place.
 */
package com.galladex.android.apps.mobile.database.migrationhelper;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.core.SavoPreferences;
import com.galladex.android.apps.mobile.database.dao.DaoMaster;
import com.galladex.android.apps.mobile.util.FileUtil;

import java.io.File;

public class DatabaseMigrationHelper4 extends ISavoUpgradeHandler {

    public DatabaseMigrationHelper4(SQLiteDatabase database) {
        super(database);
    }

    @Override
    public void upgrade(SQLiteDatabase sqLiteDatabase) {
        //Create any missing Dao tables
        DaoMaster.createAllTables(sqLiteDatabase, true);
        upgradeDatabase(sqLiteDatabase);
    }

    private void upgradeDatabase(SQLiteDatabase sqLiteDatabase) {
        final DaoMaster daoMaster = new DaoMaster(sqLiteDatabase);
        daoMaster.newSession();

        updateSavoPreferencesFlags();

        //Delete the application folder from file system
        deleteApplicationFolder();

        FileUtil.clearImageCache();

        //Drop all old tables
        dropOldDatabaseTables(sqLiteDatabase);
    }

    /**
     * Delete application folder from external and file system directory
     */
    private void deleteApplicationFolder() {
        // The external copy is removed only when storage is mounted. The internal copy below is
        // removed in every case.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            FileUtil.deleteFileRecursive(new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + "Savo"));
        }

        //Delete from filesystem directory
        FileUtil.deleteFileRecursive(new File(SavoApplication.getInstance().getFilesDir().getAbsolutePath()
                + File.separator + "Savo"));
    }

    /**
     * Drop tables specified here from SQLDatabase with SQL queries
     */
    private void dropOldDatabaseTables(SQLiteDatabase sqLiteDatabase) {
        String DROP_TABLE = "DROP TABLE ";
        String[] tableNameArray = new String[]{"MMHelper", "QuickStartItems", "Tags",
                "android_metadata", "asset_kits", "assets_inside_kit", "savo_assets",
                "savo_search_results", "savo_security", "savo_user"};

        // One try wraps the whole loop. The first DROP that fails, for example on a table that is
        // absent, stops the loop, and every table after it in the list stays.
        try {
            for (String table : tableNameArray) {
                String query = DROP_TABLE + table;
                sqLiteDatabase.execSQL(query);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reset preference flags to default values.
     */
    private void updateSavoPreferencesFlags() {
        SavoPreferences savoPreferences = new SavoPreferences(SavoApplication.getInstance());
        savoPreferences.setAssetKitUpdateFlag(false);
        savoPreferences.setQuickStartUpdateFlag(false);
        savoPreferences.setBrandingLogoUpdateFlag(false);
    }

}
