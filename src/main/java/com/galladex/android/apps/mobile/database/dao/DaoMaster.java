/*
 * Holds the schema for greenDAO in one place: two static methods create or drop all seventeen
 * tables in a fixed order, and the open helpers create every table when a database is first
 * opened. A DaoMaster instance wraps an already opened database and registers a config for each
 * DAO class; newSession then builds DaoSession objects that share that database and config map.
 * The order of use is to open the database through an OpenHelper subclass, wrap it in a DaoMaster,
 * and then ask for sessions.
 */
package com.galladex.android.apps.mobile.database.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/** 
 * Master of DAO (schema version 8): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {

    /**
     * Version handed to SQLiteOpenHelper. SavoDevOpenHelper runs one migration helper for each
     * stored version from 2 to 7 on the way up, so raising this needs a helper for the version
     * being left.
     */
    public static final int SCHEMA_VERSION = 8;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true only the missing tables are created, which is how migration 4
        // adds the DAO tables to a database that predates them.
        MMHelperTableDao.createTable(db, ifNotExists);
        // Each createTable runs its own CREATE statements. With ifNotExists false, a table that
        // already exists makes execSQL throw, and none of the tables listed after it get created.
        QuickStartItemsDao.createTable(db, ifNotExists);
        TagsInfoDao.createTable(db, ifNotExists);
        AssetsInsideRecommededKitDao.createTable(db, ifNotExists);
        RecommendedAssetKitDao.createTable(db, ifNotExists);
        UserInfoDao.createTable(db, ifNotExists);
        UserSecurityDetailsDao.createTable(db, ifNotExists);
        SearchHistoryDao.createTable(db, ifNotExists);
        AssetComplianceSettingDao.createTable(db, ifNotExists);
        DownloadedAssetsDao.createTable(db, ifNotExists);
        DownloadedRecommendedKitDao.createTable(db, ifNotExists);
        DownloadedAssetsInsideRecommendedKitDao.createTable(db, ifNotExists);
        DownloadedCustDocumentsDao.createTable(db, ifNotExists);
        DownloadedItemsDao.createTable(db, ifNotExists);
        LocalPresentationKitAssetsDao.createTable(db, ifNotExists);
        LocalPresentationKitsDao.createTable(db, ifNotExists);
        PresentationKitsDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        // Each dropTable runs on its own, with no transaction around the list. With ifExists
        // false, the first missing table throws and every table after it stays in place.
        MMHelperTableDao.dropTable(db, ifExists);
        QuickStartItemsDao.dropTable(db, ifExists);
        TagsInfoDao.dropTable(db, ifExists);
        AssetsInsideRecommededKitDao.dropTable(db, ifExists);
        RecommendedAssetKitDao.dropTable(db, ifExists);
        UserInfoDao.dropTable(db, ifExists);
        UserSecurityDetailsDao.dropTable(db, ifExists);
        SearchHistoryDao.dropTable(db, ifExists);
        AssetComplianceSettingDao.dropTable(db, ifExists);
        DownloadedAssetsDao.dropTable(db, ifExists);
        DownloadedRecommendedKitDao.dropTable(db, ifExists);
        DownloadedAssetsInsideRecommendedKitDao.dropTable(db, ifExists);
        DownloadedCustDocumentsDao.dropTable(db, ifExists);
        DownloadedItemsDao.dropTable(db, ifExists);
        LocalPresentationKitAssetsDao.dropTable(db, ifExists);
        LocalPresentationKitsDao.dropTable(db, ifExists);
        PresentationKitsDao.dropTable(db, ifExists);
    }
    
    /**
     * Abstract because it leaves onUpgrade to subclasses; DevOpenHelper supplies one.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            // SQLiteOpenHelper compares SCHEMA_VERSION with the version stored in the file when
            // the database is first opened. For example, a stored 5 leads to onUpgrade(db, 5, 8),
            // and an empty file leads to onCreate.
            super(context, name, factory, SCHEMA_VERSION);
        }

        /**
         * A new database gets every table at once; an existing table here is an error, since the
         * statements run without IF NOT EXISTS.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }
    
    /**
     * Keeps every table on upgrade. The tables and their rows are left as they are, so that the
     * migration helpers run by the subclass can alter them without losing the user's data.
     */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        /**
         * Only logs. SQLiteOpenHelper records newVersion once this returns, so a database opened
         * at version 5 is marked 8 with its tables unchanged unless an override does the work.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Dropping here would also lose the columns the migrations add with ALTER TABLE, and
            // the second ALTER of the same column would then fail.
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by keeping all tables");
        }
    }

    /**
     * Every session made by newSession uses this same database.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // DaoSession looks up and clones one config per class registered here, so each of the 17
        // DAOs must be registered or newSession fails.
        registerDaoClass(MMHelperTableDao.class);
        registerDaoClass(QuickStartItemsDao.class);
        registerDaoClass(TagsInfoDao.class);
        registerDaoClass(AssetsInsideRecommededKitDao.class);
        registerDaoClass(RecommendedAssetKitDao.class);
        registerDaoClass(UserInfoDao.class);
        registerDaoClass(UserSecurityDetailsDao.class);
        registerDaoClass(SearchHistoryDao.class);
        registerDaoClass(AssetComplianceSettingDao.class);
        registerDaoClass(DownloadedAssetsDao.class);
        registerDaoClass(DownloadedRecommendedKitDao.class);
        registerDaoClass(DownloadedAssetsInsideRecommendedKitDao.class);
        registerDaoClass(DownloadedCustDocumentsDao.class);
        registerDaoClass(DownloadedItemsDao.class);
        registerDaoClass(LocalPresentationKitAssetsDao.class);
        registerDaoClass(LocalPresentationKitsDao.class);
        registerDaoClass(PresentationKitsDao.class);
    }
    
    /**
     * A session caches each loaded entity once per key, so two loads of the same row give the
     * same instance.
     */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    /**
     * Same as newSession() but the caller picks the scope; IdentityScopeType.None builds a fresh
     * instance on each load instead of reusing cached ones.
     */
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
