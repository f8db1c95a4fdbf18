/*
 * Brings the schema up to the next version in one pass. upgrade runs a fixed list of SQL
 * statements in order on the database it receives. The list adds columns to savo_assets and
 * savo_user, creates the kit, quick-start, tag and MMHelper tables, seeds MMHelper, and installs
 * two triggers that keep kit asset rows in step with deletes and completed downloads. No step
 * catches errors, so the first statement that fails ends upgrade and the statements after it never
 * run.
 */
package com.galladex.android.apps.mobile.database.migrationhelper;

import android.database.sqlite.SQLiteDatabase;

import com.galladex.android.apps.mobile.core.cache.DownloadProgressStatus;

public class DatabaseMigrationHelper2 extends ISavoUpgradeHandler {


    /*
    * Updates the savo_assets column to add starting bytes encrypted field
    */
    public DatabaseMigrationHelper2(SQLiteDatabase database) {
        super(database);
    }

    /**
     * VisitedDate is created here with the same default text that the VisitedDate migration adds
     * by ALTER. UniqueId is UNIQUE, so inserting two kits with the same UniqueId fails.
     */
    private final String asset_kits_table = "CREATE TABLE IF NOT EXISTS asset_kits " +
            "(\"Kit_Row_Id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, \"UniqueId\" Text UNIQUE NOT NULL, \"Asset_kit_id\" INTEGER NOT NULL ," +
            "\"newFlag_timeStamp\" DATETIME, \"Name\" TEXT, \"Description\" Text, " +
            "\"AssetCount\" integer, \"Modified\" Text, \"Created\" Text, \"isPublished\" integer,\"VisitedDate\" DATETIME DEFAULT '1 Jan 1900 00:00:00')";

    /**
     * Rows are keyed by the pair (Asset_kit_id, AssetId), so one asset may appear in many kits but
     * only once per kit. Asset_kit_id points at savo_assets.AssetId, which is the value the delete
     * trigger below matches on.
     */
    private final String assets_inside_kit_table = "CREATE TABLE IF NOT EXISTS assets_inside_kit " +
            "(\"Asset_kit_id\" INTEGER REFERENCES savo_assets(AssetId) ," +
            "\"AssetId\" INTEGER NOT NULL, " +
            "\"Owner\" VARCHAR(300), " +
            "\"UrlToView\" VARCHAR(300), " +
            "\"CreatedDate\" VARCHAR(300), " +
            "\"ModifiedDate\" VARCHAR(300), " +
            "\"Title\" VARCHAR(300), " +
            "\"OriginalFileName\" VARCHAR(100), " +
            "\"UrlToDownload\" VARCHAR(300), " +
            "\"UrlToDownloadPDF\" VARCHAR(300), " +
            "\"FileSize\" INTEGER, " +
            "\"DocumentType\" VARCHAR(20), " +
            "\"AssetType\" VARCHAR(20), " +
            "\"DownloadState\" INTEGER, " +
            "\"IsCustomized\" INTEGER, " +
            "\"IsCustomizedAndPdf\" INTEGER, " +
            "\"IsAssetFlagged\" INTEGER, " +
            "\"CachedFileLocation\" VARCHAR(300), " +
            "\"StartingBytesEncrypted\" INTEGER, " +
            "\"DownloadedTimeStamp\" DATETIME," +
            "PRIMARY KEY (Asset_kit_id, AssetId))";

    private final String quickStartItemTable =
            "CREATE TABLE IF NOT EXISTS \"QuickStartItems\" (" +
                    "\"ItemId\" integer PRIMARY KEY  NOT NULL  UNIQUE ," +
                    " \"Description\" TEXT, \"GuideId\" Integer," +
                    "\"GuideUrl\" TEXT, \"MenuItemType\" CHAR(25), " +
                    "\"ModifiedDate\" CHAR(25), \"Name\" Text)";

    private final String tagTable =
            "CREATE TABLE IF NOT EXISTS \"Tags\" (\"tagId\" Integer," +
                    "\"menuId\" Integer, \"Name\" char(100))";

    /**
     * Before a savo_assets row whose DocumentType is 'zip' is deleted, every assets_inside_kit row
     * whose Asset_kit_id equals that row's AssetId gets the deleted-from-kit state and an empty
     * CachedFileLocation. The state's number is joined into the SQL text when the field is built,
     * so the stored trigger keeps that number even if the enum value changes later.
     */
    private final String update_assetsInsideKits_before_deleteOn_savoAsset =
            "CREATE TRIGGER IF NOT EXISTS update_assetsInsideKits_before_deleteOn_savoAsset " +
                    "BEFORE DELETE ON savo_assets " +
                    "FOR EACH ROW " +
                    "WHEN OLD.DocumentType = 'zip' " +
                    "BEGIN " +
                    "UPDATE assets_inside_kit " +
                    "set DownloadState=" + DownloadProgressStatus.DOCUMENT_DELETED_FROM_KIT_LOCALLY.getValue()
                    + ", CachedFileLocation=''  WHERE Asset_kit_id = OLD.AssetId;" +
                    " END ";

    /*
     * Stamps DownloadedTimeStamp when an asset's download state changes to completed.
     */
    private final String updateDownloadTimeStampTrigger =
            "CREATE TRIGGER IF NOT EXISTS updateDownloadTimeStampOnSuccess " +
                    "AFTER UPDATE ON assets_inside_kit " +
                    "BEGIN " +
                    "UPDATE assets_inside_kit " +
                    "set DownloadedTimeStamp = DateTime('now') WHERE " +
                    "Asset_kit_Id = OLD.Asset_Kit_Id AND " +
                    "AssetId = OLD.AssetId AND " +
                    "DownloadState <> OLD.DownloadState AND " +
                    "DownloadState = "
                    + DownloadProgressStatus.COMPLETED.getValue() + "; " +
                    "END ";


    /**
     * MMHelper has no key and no UNIQUE column, and IF NOT EXISTS keeps a table that is already
     * present. Running this step again on such a table therefore appends twelve more rows instead
     * of failing.
     */
    private final String MMHelper_table = "CREATE TABLE  IF NOT EXISTS MMHelper (\"Id\" INTEGER, \"BitRate\" INTEGER, \"ScreenWidth\" INTEGER, \"SigStrength\" INTEGER)";
    /**
     * A single string holds twelve INSERT statements, each ending in a semicolon, and upgrade runs
     * each of them with its own execSQL call. Ids 1 to 12 cover every pairing of four ScreenWidth values (448, 512,
     * 640, 1024) with three SigStrength values (7, 15, 31).
     */
    private final String populateMMHelper = "INSERT INTO MMHelper ('Id','BitRate', 'ScreenWidth', 'SigStrength') VALUES (1, 150, 448, 7);" +
            "INSERT INTO MMHelper ('Id','BitRate', 'ScreenWidth', 'SigStrength') VALUES (2, 400, 448, 15);" +
            "INSERT INTO MMHelper ('Id','BitRate', 'ScreenWidth', 'SigStrength') VALUES (3, 400, 448, 31);" +
            "INSERT INTO MMHelper ('Id','BitRate', 'ScreenWidth', 'SigStrength') VALUES (4, 800, 512, 7);" +
            "INSERT INTO MMHelper ('Id','BitRate', 'ScreenWidth', 'SigStrength') VALUES (5, 800, 512, 15);" +
            "INSERT INTO MMHelper ('Id','BitRate', 'ScreenWidth', 'SigStrength') VALUES (6, 800, 512, 31);" +
            "INSERT INTO MMHelper ('Id','BitRate', 'ScreenWidth', 'SigStrength') VALUES (7, 600, 640, 7);" +
            "INSERT INTO MMHelper ('Id','BitRate', 'ScreenWidth', 'SigStrength') VALUES (8, 600, 640, 15);" +
            "INSERT INTO MMHelper ('Id','BitRate', 'ScreenWidth', 'SigStrength') VALUES (9, 1200, 640, 31);" +
            "INSERT INTO MMHelper ('Id','BitRate', 'ScreenWidth', 'SigStrength') VALUES (10, 2500, 1024, 7);" +
            "INSERT INTO MMHelper ('Id','BitRate', 'ScreenWidth', 'SigStrength') VALUES (11, 2500, 1024, 15);" +
            "INSERT INTO MMHelper ('Id','BitRate', 'ScreenWidth', 'SigStrength') VALUES (12, 2500, 1024, 31);";

    private final String DEFAULT_VISITED_DATE = "1 Jan 1900 00:00:00";

    @Override
    public void upgrade(SQLiteDatabase sqLiteDatabase) {
        // Order matters here. The savo_assets column is added first, so if it already exists that
        // ALTER throws and no table, trigger or later column in this list is created.
        String[] bulkTransactionsArray = new String[]{
                "alter table savo_assets add column StartingBytesEncrypted INTEGER DEFAULT 0;",
                asset_kits_table,
                assets_inside_kit_table,
                quickStartItemTable,
                tagTable,
                update_assetsInsideKits_before_deleteOn_savoAsset,
                MMHelper_table,
                populateMMHelper,
                updateDownloadTimeStampTrigger,
                "ALTER TABLE savo_user ADD COLUMN MobileOutBoundSetting INTEGER DEFAULT 0",
                "ALTER TABLE savo_user ADD COLUMN ComplianceAllowDocumentEmailAsAttachment INTEGER DEFAULT 1",
                "alter table savo_assets add column DeviceModifiedDate VARCHAR(50)"
        };

        for (String statement : bulkTransactionsArray) {
            // The seed string is matched by content, and it is the only statement that is split.
            // String.split drops the empty piece after the final semicolon, so exactly twelve
            // INSERTs run. For example, the first one runs as 'INSERT INTO MMHelper ... VALUES (1,
            // 150, 448, 7)' with no semicolon.
            if (statement.equals(populateMMHelper)) {
                for (String insert : populateMMHelper.split(";")) {
                    sqLiteDatabase.execSQL(insert);
                }
            } else {
                sqLiteDatabase.execSQL(statement);
            }
        }
    }

}
