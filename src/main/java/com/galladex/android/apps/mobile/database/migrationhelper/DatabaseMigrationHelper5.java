/*
 * Clears the stored passcode, rebuilds the local presentation kit tables empty, and adds two
 * columns to existing DAO tables. The passcode reset and the table rebuild happen before the
 * ALTERs, so they are done even if a column already exists.
 */
package com.galladex.android.apps.mobile.database.migrationhelper;

import android.database.sqlite.SQLiteDatabase;

import com.galladex.android.apps.mobile.database.dao.DaoMaster;
import com.galladex.android.apps.mobile.database.dao.LocalPresentationKitAssetsDao;
import com.galladex.android.apps.mobile.database.dao.LocalPresentationKitsDao;
import com.galladex.android.apps.mobile.database.dao.UserSecurityDetailsDao;
import com.galladex.android.apps.mobile.database.daomodel.UserSecurityDetails;

import java.util.List;

public class DatabaseMigrationHelper5 extends ISavoUpgradeHandler {

    public DatabaseMigrationHelper5(SQLiteDatabase database) {
        super(database);
    }

    @Override
    public void upgrade(SQLiteDatabase sqLiteDatabase) {
        final DaoMaster daoMaster = new DaoMaster(sqLiteDatabase);

        UserSecurityDetailsDao userSecurityDetailsDao = daoMaster.newSession().getUserSecurityDetailsDao();
        if (userSecurityDetailsDao != null) {
            List<UserSecurityDetails> list = userSecurityDetailsDao.loadAll();
            // Only the first loaded row is reset, and an empty table means nothing is written. A
            // null passcode stays null, but that row is still written back unchanged.
            if (list.size() > 0) {
                UserSecurityDetails userSecurityDetails = list.get(0);
                if (userSecurityDetails.getPasscode() != null) {
                    userSecurityDetails.setPasscode("");
                }
                userSecurityDetailsDao.update(userSecurityDetails);
            }
        }

        //Drop the local presentation kit tables if they exist and recreate them
        LocalPresentationKitAssetsDao.dropTable(sqLiteDatabase, true);
        // Dropping these tables removes every stored kit and kit asset, and they are recreated
        // empty.
        LocalPresentationKitsDao.dropTable(sqLiteDatabase, true);

        LocalPresentationKitAssetsDao.createTable(sqLiteDatabase, true);
        LocalPresentationKitsDao.createTable(sqLiteDatabase, true);

        //Updating new columns into existing table
        try {
            // Both ALTERs share one try. If the first fails because ASSET_UPDATE_STATUS already
            // exists, LOCALE is never added. Existing rows take the defaults 1 and 'en-US'.
            sqLiteDatabase.execSQL("ALTER TABLE DOWNLOADED_ASSETS ADD COLUMN ASSET_UPDATE_STATUS INTEGER DEFAULT 1");
            sqLiteDatabase.execSQL("ALTER TABLE USER_INFO ADD COLUMN LOCALE TEXT DEFAULT 'en-US'");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
