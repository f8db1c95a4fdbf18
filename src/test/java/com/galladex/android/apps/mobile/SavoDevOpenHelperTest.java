/*
 * Checks that opening a bundled older database through SavoDevOpenHelper leaves its tables with
 * the expected columns. The test copies the asset TestDB301.db to the app's database path,
 * registers a local broadcast receiver, opens the database writable, and then waits on a latch.
 * When a "DBUpgradeComplete" broadcast arrives, the receiver queries three tables through the
 * shared sqLiteDatabase field, checks their column counts and named columns, and releases the
 * latch. The copy and the registration must both come before getWritableDatabase(). The receiver
 * also relies on sqLiteDatabase, which is assigned only once that call returns.
 */
package com.galladex.android.apps.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;

import com.galladex.android.apps.mobile.database.dao.DaoMaster;
import com.galladex.android.apps.mobile.database.migrationhelper.SavoDevOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;

import junit.framework.Assert;

public class SavoDevOpenHelperTest extends SavoTest {

    /**
     * Used both as the asset name to copy from and as the database file name to open.
     */
    private static final String DB_NAME = "TestDB301.db";
    /**
     * Expected column counts after the upgrade, compared with exact equality, so any extra or
     * missing column fails the check.
     */
    private static final int COLUMN_CNT_KITS_TABLE = 6;
    private static final int COLUMN_CNT_KIT_ASSETS_TABLE = 4;
    private static final int COLUMN_CNT_DOWNLOADED_ASSETS_TABLE = 14;

    private SQLiteDatabase sqLiteDatabase = null;
    private DaoMaster mDaoMaster;
    /**
     * Counted down by the receiver after its checks, and awaited by the test method.
     */
    private CountDownLatch latch = new CountDownLatch(1);

    @Override
    protected void setUp() throws Exception {
        super.setUp();
    }

    /**
     * Broadcast receiver checking the upgraded tables once the database upgrade completes
     */
    private BroadcastReceiver mUpgradeCompletedBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other intent falls through to the else branch, which fails the test.
            if (intent != null && intent.getAction().equals("DBUpgradeComplete")) {
                boolean isTableValid;

                // Check 1st table upgrades
                Cursor tblCursor = sqLiteDatabase.rawQuery("SELECT * FROM LOCAL_PRESENTATION_KITS;", null);
                Assert.assertNotNull(tblCursor);
                // getColumnIndex returns -1 for an absent column. The count must be six, yet only
                // five columns are named, so one column is covered only by the count.
                isTableValid = (tblCursor.getColumnCount() == COLUMN_CNT_KITS_TABLE &&
                        tblCursor.getColumnIndex("NAME") != -1 &&
                        tblCursor.getColumnIndex("DESCRIPTION") != -1 &&
                        tblCursor.getColumnIndex("CREATED_DATE") != -1 &&
                        tblCursor.getColumnIndex("UPDATED_DATE") != -1 &&
                        tblCursor.getColumnIndex("IS_UPDATING") != -1);
                tblCursor.close();

                Assert.assertTrue("Table LOCAL_PRESENTATION_KITS upgrade complete.", isTableValid);

                // Check 2nd table upgrades
                tblCursor = sqLiteDatabase.rawQuery("SELECT * FROM LOCAL_PRESENTATION_KIT_ASSETS;", null);
                Assert.assertNotNull(tblCursor);
                // Four columns are expected, two of them checked by name.
                isTableValid = (tblCursor.getColumnCount() == COLUMN_CNT_KIT_ASSETS_TABLE &&
                        tblCursor.getColumnIndex("ASSET_ID_IN_KIT") != -1 &&
                        tblCursor.getColumnIndex("PRES_KIT_ID") != -1);
                tblCursor.close();

                Assert.assertTrue("Table LOCAL_PRESENTATION_KIT_ASSETS upgrade complete.", isTableValid);

                // Check 3rd table upgrades
                tblCursor = sqLiteDatabase.rawQuery("SELECT * FROM DOWNLOADED_ASSETS;", null);
                Assert.assertNotNull(tblCursor);
                // Fourteen columns are expected, with only the status column checked by name.
                isTableValid = (tblCursor.getColumnCount() == COLUMN_CNT_DOWNLOADED_ASSETS_TABLE &&
                        tblCursor.getColumnIndex("ASSET_UPDATE_STATUS") != -1);
                tblCursor.close();

                Assert.assertTrue("Table DOWNLOADED_ASSETS upgrade complete.", isTableValid);
            } else {
                // assertFalse with a literal true always fails with this message.
                Assert.assertFalse("Database upgrade failed", true);
            }

            latch.countDown();
        }
    };

    public void testUpgradeDatabase301To31() {
        // To fetch database file from assets and copy in internal directory
        String dbPath = getContext().getDatabasePath(DB_NAME).getPath();
        File dbFile = new File(dbPath);
        if (dbFile.exists()) {
            // Removes a copy left by an earlier run so the file is rebuilt from the asset.
            dbFile.delete();        // If DB file exist from previous test case, delete it
        }
        try {
            // Copies in 1024-byte chunks until read returns -1. Writing only nRead bytes keeps the
            // last partial chunk exact: a 2500-byte asset is written as 1024, 1024 and 452 bytes.
            FileOutputStream outputStream = new FileOutputStream(dbFile);
            InputStream inputStream = getContext().getAssets().open(DB_NAME);
            int nRead;
            byte[] bytes = new byte[1024];
            while ((nRead = inputStream.read(bytes)) != -1) {
                outputStream.write(bytes, 0, nRead);
            }
        } catch (IOException exception) {
            exception.printStackTrace();
            // Any copy error fails the test at once, with its message.
            assertFalse("IOException: " + exception.getMessage(), true);
        } catch (Exception ex) {
            ex.printStackTrace();
            assertFalse("Exception: " + ex.getMessage(), true);
        }

        // Registered before the database is opened, so a broadcast sent while it opens has a
        // receiver.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mUpgradeCompletedBroadcastReceiver,
                new IntentFilter("DBUpgradeComplete"));

        SavoDevOpenHelper savoDevOpenHelper = new SavoDevOpenHelper(getContext(), DB_NAME, null);
        // Opens the copied file by name and sets the field that the receiver queries.
        sqLiteDatabase = savoDevOpenHelper.getWritableDatabase();
        mDaoMaster = new DaoMaster(sqLiteDatabase);

        try {
            // No timeout: the test ends only when the receiver counts the latch down.
            latch.await();     // Wait for 'Upgrade Complete' broadcast
        } catch (InterruptedException e) {
            e.printStackTrace();
            assertFalse("InterruptedException: " + e.getMessage(), true);
        }
    }
}
