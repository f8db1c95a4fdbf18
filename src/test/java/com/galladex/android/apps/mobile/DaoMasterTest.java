/*
 * Opens a database file named "test.db" through SavoDevOpenHelper, runs DaoMaster.createAllTables
 * on it, and counts the sqlite_master rows of type table whose names are in a fixed list. All 17
 * listed tables are expected to exist. tearDown closes the database and deletes the file so that
 * each run starts from an empty database.
 */
package com.galladex.android.apps.mobile;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galladex.android.apps.mobile.database.dao.DaoMaster;
import com.galladex.android.apps.mobile.database.migrationhelper.SavoDevOpenHelper;

/**
 * Test Suite for DaoMaster. Verifies that all DAO tables are created.
 */
public class DaoMasterTest extends SavoTest {

    /**
     * This must equal the number of names in the IN list of the query below; a table added to that
     * list needs this constant raised too.
     */
    private static final int NUMBER_OF_TABLES = 17;
    public SQLiteDatabase sqLiteDatabase;
    public SavoDevOpenHelper helper;
    private Context context;

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        this.context = getContext();

        assertNotNull(this.context);

        helper = new SavoDevOpenHelper(this.context.getApplicationContext(), "test.db", null);

        assertNotNull(helper);

        // getWritableDatabase is what actually creates or opens the file, so the helper's own
        // setup runs here, before the test method.
        sqLiteDatabase = helper.getWritableDatabase();

        assertNotNull(sqLiteDatabase);
    }

    public void testCreateAllTables() {
        DaoMaster daoMaster = new DaoMaster(sqLiteDatabase);
        DaoMaster.createAllTables(sqLiteDatabase, true);

        // sqlite_master holds one row per table name, so count(*) equals the number of distinct
        // listed tables that exist. For example, 16 means one is missing.
        Cursor cursor = sqLiteDatabase.rawQuery(
                "SELECT count(*) FROM sqlite_master WHERE type = 'table' and name in ('MMHELPER_TABLE','QUICK_START_ITEMS','TAGS_INFO','ASSETS_INSIDE_RECOMMENDED_KIT','RECOMMENDED_ASSET_KIT','USER_INFO','USER_SECURITY_DETAILS','SEARCH_HISTORY','ASSET_COMPLIANCE_SETTING','DOWNLOADED_ASSETS','DOWNLOADED_RECOMMENDED_KIT','DOWNLOADED_ASSETS_INSIDE_RECOMMENDED_KIT','DOWNLOADED_CUST_DOCUMENTS','DOWNLOADED_ITEMS','LOCAL_PRESENTATION_KIT_ASSETS','LOCAL_PRESENTATION_KITS','PRESENTATION_KITS');",
                null);

        int totalCount = 0;

        // An aggregate query returns one row; the guard still leaves totalCount at 0 if none comes
        // back, which then fails the assertion.
        if (cursor.moveToFirst()) {
            totalCount = cursor.getInt(0);
        }

        cursor.close();

        assertEquals(NUMBER_OF_TABLES, totalCount);
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();

        sqLiteDatabase.close();
        // The file is deleted by the same name it was opened with, so the next run cannot see
        // leftover tables.
        getContext().deleteDatabase("test.db");
    }
}
