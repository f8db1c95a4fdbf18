/*
 * Opens the app database and, on a version change, runs the base helper's upgrade and then each
 * migration step between the two versions. onUpgrade raises an upgrading flag in preferences, and
 * the steps run in version order. A completion task on a separate thread then lowers the flag and
 * sends a local broadcast. A step that throws is logged and skipped, and the versions after it
 * still run.
 */
package com.galladex.android.apps.mobile.database.migrationhelper;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;

import com.galladex.android.apps.mobile.core.SavoPreferences;
import com.galladex.android.apps.mobile.database.dao.DaoMaster;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SavoDevOpenHelper extends DaoMaster.DevOpenHelper {

    /**
     * Action of the local broadcast sent after an upgrade, once the upgrading flag is cleared.
     */
    public static final String DB_UPGRADE_COMPLETE_BROADCAST = "DBUpgradeComplete";
    private ExecutorService executorService = null;
    private Context mContext;

    public SavoDevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
        mContext = context;
    }

    public void onCreate(SQLiteDatabase db) {
        super.onCreate(db);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int
            newVersion) {
        SavoPreferences prefs = new SavoPreferences(mContext);
        // The flag is set before any schema work, so it reads true for the whole upgrade,
        // including the base helper's step.
        prefs.setDBUpgradingFlag(true);
        super.onUpgrade(db, oldVersion, newVersion);
        upgradeDatabase(db, oldVersion, newVersion);
    }

    /**
     * upgrade database with execute script for each version.
     */
    private void upgradeDatabase(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

        // The migration steps run one at a time, in order, on the caller's thread, so they finish
        // inside the upgrade transaction before onUpgrade returns. A single-thread executor runs
        // only the completion step, on a thread other than the caller's.
        executorService = Executors.newSingleThreadExecutor();
        HashMap<Integer, ISavoUpgradeHandler> upgradeHandlerHashMap = new HashMap<Integer, ISavoUpgradeHandler>();
        DatabaseMigrationHelper2 databaseMigrationHelper2 = new DatabaseMigrationHelper2(sqLiteDatabase);
        DatabaseMigrationHelper3 databaseMigrationHelper3 = new DatabaseMigrationHelper3(sqLiteDatabase);
        DatabaseMigrationHelper4 databaseMigrationHelper4 = new DatabaseMigrationHelper4(sqLiteDatabase);
        DatabaseMigrationHelper5 databaseMigrationHelper5 = new DatabaseMigrationHelper5(sqLiteDatabase);
        DatabaseMigrationHelper6 databaseMigrationHelper6 = new DatabaseMigrationHelper6(sqLiteDatabase);
        DatabaseMigrationHelper7 databaseMigrationHelper7 = new DatabaseMigrationHelper7(sqLiteDatabase);

        //add upgradeHandler in hash map for each version.
        upgradeHandlerHashMap.put(2, databaseMigrationHelper2);
        upgradeHandlerHashMap.put(3, databaseMigrationHelper3);
        upgradeHandlerHashMap.put(4, databaseMigrationHelper4);
        upgradeHandlerHashMap.put(5, databaseMigrationHelper5);
        upgradeHandlerHashMap.put(6, databaseMigrationHelper6);
        upgradeHandlerHashMap.put(7, databaseMigrationHelper7);

        //execute each update script for each version
        while (oldVersion < newVersion) {
            try {
                if (upgradeHandlerHashMap.containsKey(oldVersion)) {
                    upgradeHandlerHashMap.get(oldVersion).run();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            oldVersion++;
        }
        // If the task cannot be queued, the flag is cleared here on the caller's thread instead,
        // and no broadcast is sent.
        try {
            executorService.execute(new UpdateCompleteRunnable());
        } catch (Exception e) {
            SavoPreferences prefs = new SavoPreferences(mContext);
            prefs.setDBUpgradingFlag(false);
        }
    }

    /**
     * Clears the upgrading flag and then sends DB_UPGRADE_COMPLETE_BROADCAST through
     * LocalBroadcastManager, so only receivers inside this app get it.
     */
    private class UpdateCompleteRunnable implements Runnable {
        @Override
        public void run() {
            SavoPreferences prefs = new SavoPreferences(mContext);
            prefs.setDBUpgradingFlag(false);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(DB_UPGRADE_COMPLETE_BROADCAST));
        }
    }
}
